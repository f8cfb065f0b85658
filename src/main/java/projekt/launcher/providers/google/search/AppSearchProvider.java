/*
 * Exposes the launcher's app list as search suggestions and converts between an app (component
 * plus user) and a content Uri. toUri puts the component's short flattened name and the user's
 * serial number into two path segments. toComponentKey reverses that and rejects other
 * authorities, unknown components and unknown serials. query lists launchable activities across
 * all profiles, keeps labels that match case-insensitively and gives each row such a Uri as intent
 * data. Insert, delete and update change nothing.
 */
package projekt.launcher.providers.google.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.util.ComponentKey;

import java.util.Locale;

/**
 * Lists the launcher's apps to search apps: each row's intent data is
 * content://projekt.launcher.appssearch/&lt;flattened component&gt;/&lt;user serial&gt;, which
 * AppLaunchActivity turns back into the app with toComponentKey.
 */
public class AppSearchProvider extends ContentProvider {

    public static final String AUTHORITY = "projekt.launcher.appssearch";

    public static Uri toUri(ComponentName component, UserHandle user, Context context) {
        // The serial number, not the UserHandle, goes into the Uri, because UserManager can map a
        // serial back with getUserForSerialNumber.
        long serial = context.getSystemService(UserManager.class).getSerialNumberForUser(user);
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(component.flattenToShortString()).appendPath(Long.toString(serial)).build();
    }

    /** The app a Uri of toUri names; throws IllegalArgumentException for any other Uri. */
    public static ComponentKey toComponentKey(Uri uri, Context context) {
        // Segments beyond the second are ignored, and query parameters such as predictionRank do
        // not affect the result.
        if (!AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().size() < 2)
            throw new IllegalArgumentException("not an app uri: " + uri);
        // A non-numeric second segment makes parseLong throw NumberFormatException, which is
        // itself an IllegalArgumentException.
        ComponentName component = ComponentName.unflattenFromString(uri.getPathSegments().get(0));
        UserHandle user = context.getSystemService(UserManager.class)
                .getUserForSerialNumber(Long.parseLong(uri.getPathSegments().get(1)));
        // unflattenFromString gives null for text without a slash, e.g. a first segment of
        // nothing, and getUserForSerialNumber gives null for a serial with no user.
        if (component == null || user == null) throw new IllegalArgumentException("unknown app: " + uri);
        return new ComponentKey(component, user);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Apps of every profile whose label contains the "query" parameter (all apps without one). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String query = uri.getQueryParameter("query");
        // Both sides are lower-cased in the default locale so the match ignores case; with no
        // parameter every label contains the query, so every app is listed.
        query = query == null ? "" : query.toLowerCase(Locale.getDefault());
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id",
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA});
        Context context = getContext();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // Row ids count up across all profiles, so they stay unique within one cursor.
        int id = 0;
        for (UserHandle user : context.getSystemService(UserManager.class).getUserProfiles()) {
            // A null package asks for the launchable activities of every package of that user.
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                String label = String.valueOf(info.getLabel());
                if (!label.toLowerCase(Locale.getDefault()).contains(query)) continue;
                cursor.addRow(new Object[] {id++, label, toUri(info.getComponentName(), user, context).toString()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
