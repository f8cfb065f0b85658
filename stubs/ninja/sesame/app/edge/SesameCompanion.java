// Stand-in for the Sesame companion app (ninja.sesame.app.edge), another program: its bridge service
// (ninja.sesame.lib.bridge.v1.SesameConnect) and its integration content provider. It keeps its own state
// (the apps it sees, the shortcuts it is given, the packages allowed to integrate, the icon pack) and
// answers from it. The host installs it with SesameHost.install (src/test).
package ninja.sesame.app.edge;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ninja.sesame.lib.bridge.v1.SesameShortcut;

public class SesameCompanion extends Binder {
    public static final String PACKAGE = "ninja.sesame.app.edge";
    public static final ComponentName SERVICE = new ComponentName(PACKAGE, "ninja.sesame.lib.bridge.v1.SesameConnect");
    public static final String AUTHORITY = PACKAGE + ".integration";
    /** Packages the user allowed (true) or refused (false) in the companion; others are refused. */
    public static final Map<String, Boolean> integrations = new HashMap<>();

    public final Context context;
    /** Deep links per package, from setAppShortcuts. */
    public final Map<String, List<SesameShortcut>> shortcuts = new HashMap<>();
    public String iconPack;
    public int changes;

    public SesameCompanion(Context context) {
        this.context = context;
    }

    /** The launcher activities the companion sees on the device, as "appComponent" shortcuts. */
    List<SesameShortcut> apps() {
        List<SesameShortcut> apps = new ArrayList<>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(main, 0)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            apps.add(new SesameShortcut(cn.flattenToString(), "appComponent", String.valueOf(ri.loadLabel(context.getPackageManager()))));
        }
        return apps;
    }

    /** Items of the given types whose label has a word starting with term (any item for a null term), up to max. */
    List<SesameShortcut> find(String term, int max, List<String> types) {
        List<SesameShortcut> all = apps();
        for (List<SesameShortcut> list : shortcuts.values()) all.addAll(list);
        List<SesameShortcut> found = new ArrayList<>();
        for (SesameShortcut s : all) {
            if (found.size() < max && types.contains(s.type) && (term == null || matches(s.label, term))) found.add(s);
        }
        return found;
    }

    static boolean matches(String label, String term) {
        String l = " " + label.toLowerCase(Locale.ROOT);
        return l.contains(" " + term.toLowerCase(Locale.ROOT));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("ninja.sesame.lib.bridge.v1.ISesameConnect");
        ClassLoader cl = getClass().getClassLoader();
        reply.writeNoException();
        switch (code) {
            case 1: // getShortcuts(term or null, max, fields)
            case 2: { // queryShortcuts(term, max, fields)
                String term = (String) data.readValue(cl);
                int max = (Integer) data.readValue(cl);
                reply.writeTypedList(find(term, max, Arrays.asList((String[]) data.readValue(cl))));
                return true;
            }
            case 3: { // quickSearch(term): a web search for the term
                String term = (String) data.readValue(cl);
                reply.writeTypedList(Arrays.asList(new SesameShortcut("https://duckduckgo.com/?q=" + Uri.encode(term), "quickSearch", term)));
                return true;
            }
            case 4: { // suggest(term, max): labels that complete the term
                String term = (String) data.readValue(cl);
                int max = (Integer) data.readValue(cl);
                List<String> labels = new ArrayList<>();
                for (SesameShortcut s : find(term, max, Arrays.asList("appComponent", "deepLink"))) labels.add(s.label);
                reply.writeStringList(labels);
                return true;
            }
            case 5: { // component names of the apps it sees
                List<String> names = new ArrayList<>();
                for (SesameShortcut s : apps()) names.add(s.id);
                reply.writeStringList(names);
                return true;
            }
            case 6:
                iconPack = (String) data.readValue(cl);
                return true;
            case 7:
                reply.writeString("1.0");
                return true;
            case 8:
                changes++;
                return true;
            case 9: // notifyPackageChanged(pkg)
                return true;
            case 10: { // setAppShortcuts(pkg, {shortcuts, icons, intents}): the intents become deep links
                String pkg = (String) data.readValue(cl);
                Bundle extras = (Bundle) data.readValue(cl);
                Parcelable[] infos = extras.getParcelableArray("shortcuts");
                String[] intents = extras.getStringArray("intents");
                if (pkg == null) shortcuts.clear();
                else shortcuts.remove(pkg);
                for (int i = 0; i < infos.length; i++) {
                    ShortcutInfo info = (ShortcutInfo) infos[i];
                    shortcuts.computeIfAbsent(info.getPackage(), k -> new ArrayList<>())
                            .add(new SesameShortcut(intents[i], "deepLink", String.valueOf(info.getShortLabel())));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The companion's integration provider: one row (package, enabled) for the asked package. */
    public static class IntegrationProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String pkg = uri.getQueryParameter("package");
            MatrixCursor cursor = new MatrixCursor(new String[] {"package", "enabled"});
            if (pkg != null) cursor.addRow(new Object[] {pkg, String.valueOf(Boolean.TRUE.equals(integrations.get(pkg)))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
