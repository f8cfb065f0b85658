/*
 * Gathers static helpers that share no state beyond one log tag and one private preferences file.
 * The shortcut helpers turn a ShortcutInfo array into a parallel string array, either PNG data
 * URIs or relay intent URIs, and return null instead of throwing. The font and backup helpers turn
 * picked Uris and zip archives into file paths and streams, and copy moves the bytes in chunks.
 * Shader parsing turns XML op tags into a ShaderConfig of numbered ops plus usage flags, and the
 * luminance helpers read A, R, G, B planes. The biometric checks combine hardware, permission and
 * enrolment tests that depend on the API level.
 */
package com.android.launcher3.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.drawer.folder.ShaderConfig;
import app.drawer.folder.ShaderOp;
import ninja.sesame.lib.bridge.v1.access.InternalRelayActivity;
import projekt.launcher.App;

/** Static helpers of the app: Sesame-lib settings and errors, fonts, icon shaders, biometrics, backups. */
public final class UiThreadHelper {

    private static final String TAG = "SesameLib";

    /**
     * Logs t at error level and swallows it; the shortcut helpers call it just before they return
     * null.
     */
    public static void handleThrowable(Throwable t) {
        Log.e(TAG, "caught error", t);
    }

    /**
     * Builds the argument array with arg first and then more; e.g. logError("%s=%d", "k", 3)
     * builds {"k", 3} and logs k=3. The fixed first parameter means at least one argument is
     * always passed.
     */
    public static void logError(String format, Object arg, Object... more) {
        Object[] args = new Object[more.length + 1];
        args[0] = arg;
        System.arraycopy(more, 0, args, 1, more.length);
        Log.e(TAG, String.format(format, args));
    }

    /**
     * Every settings helper below reads and writes this same private file.
     */
    private static SharedPreferences sesamePrefs(Context context) {
        return context.getSharedPreferences("ninja.sesame.lib.bridge.prefs", Context.MODE_PRIVATE);
    }

    /**
     * apply writes asynchronously: a read right after sees the new value in memory, while the disk
     * write may still be pending.
     */
    public static void putString(Context context, String key, String value) {
        sesamePrefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sesamePrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sesamePrefs(context).getBoolean(key, def);
    }

    /** One PNG data URI per shortcut icon (null entry when it has none); null if rendering fails. */
    public static String[] getShortcutIconUris(Context context, ShortcutInfo[] shortcuts, String packageName) {
        try {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            // Icons are requested at the display's density, so each drawable's intrinsic size is
            // in device pixels.
            int density = context.getResources().getDisplayMetrics().densityDpi;
            String[] icons = new String[shortcuts.length];
            for (int i = 0; i < shortcuts.length; i++) {
                Drawable d = launcherApps.getShortcutIconDrawable(shortcuts[i], density);
                // A shortcut without an icon leaves its slot null, so the result stays aligned
                // with shortcuts by index.
                if (d == null) continue;
                // Intrinsic size is -1 for drawables that have none, and createBitmap rejects
                // sizes below 1, so each side is clamped to at least 1; e.g. a colour drawable
                // becomes a 1x1 bitmap.
                int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bitmap));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect; NO_WRAP keeps the base64
                // free of line breaks, so the data URI stays one string.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                icons[i] = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
            }
            return icons;
        } catch (RuntimeException e) {
            handleThrowable(e);
            return null;
        }
    }

    /** One intent URI per shortcut, opening it through InternalRelayActivity; null on failure. */
    public static String[] getShortcutIntentUris(Context context, ShortcutInfo[] shortcuts) {
        try {
            UserManager userManager = context.getSystemService(UserManager.class);
            String[] intents = new String[shortcuts.length];
            for (int i = 0; i < shortcuts.length; i++) {
                // Each shortcut becomes an intent: URI aimed at InternalRelayActivity, carrying
                // the package, the shortcut id and the user's serial number. The serial is a plain
                // long, which the URI form can carry where a UserHandle object would not.
                intents[i] = new Intent("ninja.sesame.lib.bridge.v1.action.RELAY")
                        .setClass(context, InternalRelayActivity.class)
                        .putExtra("relay_type", "shortcutInfo")
                        .putExtra("package", shortcuts[i].getPackage())
                        .putExtra("shortcut_id", shortcuts[i].getId())
                        .putExtra("user_serial", userManager.getSerialNumberForUser(shortcuts[i].getUserHandle()))
                        .toUri(Intent.URI_INTENT_SCHEME);
            }
            return intents;
        } catch (RuntimeException e) {
            handleThrowable(e);
            return null;
        }
    }

    /**
     * A file path for the picked Uri: file Uris give their path; a picked .ttf from a content Uri is
     * copied into the app's files so it has one. Null otherwise.
     */
    public static String getFontPath(Context context, Uri uri) {
        // A file Uri already names a path, so it is returned without copying.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = getDisplayName(context, uri);
        // Only names ending in .ttf pass, and the test is case-sensitive, so FONT.TTF gives null.
        if (name == null || !name.endsWith(".ttf")) return null;
        // The copy goes to files/fonts under the display name, so picking a font with the same
        // name again overwrites the earlier copy.
        File target = new File(new File(context.getFilesDir(), "fonts"), name);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // Some providers return a null stream; the result is then null, and the try still
            // closes the output.
            if (in == null) return null;
            // out::write fits ChunkSink because OutputStream.write(byte[], int, int) has the same
            // shape.
            copy(in, out::write);
            return target.getPath();
        } catch (IOException | RuntimeException e) {
            // Open and copy failures are logged and reported as null, the same result as an
            // unusable name.
            Log.e(TAG, "could not copy font " + uri, e);
            return null;
        }
    }

    /** Where copy hands each chunk it reads, e.g. OutputStream.write or MessageDigest.update. */
    public interface ChunkSink {
        /**
         * count is the number of valid bytes starting at offset. The buffer is reused for the next
         * chunk, so a sink that keeps the data must copy it.
         */
        void write(byte[] buffer, int offset, int count) throws IOException;
    }

    /** Reads in to its end, handing each chunk to sink. */
    public static void copy(InputStream in, ChunkSink sink) throws IOException {
        // Chunks are at most 8192 bytes, and the loop ends when read returns -1 at end of stream.
        // The stream is not closed here; the caller owns it.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) sink.write(buffer, 0, n);
    }

    /** The display name of the picked Uri, or its last path segment. */
    public static String getDisplayName(Context context, Uri uri) {
        // Only content Uris are queried for OpenableColumns.DISPLAY_NAME; other schemes go
        // straight to the last path segment.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A null cursor, an empty result, a null name or a query that throws all fall
                // through to the last path segment, which is itself null for a Uri without a path.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            } catch (RuntimeException ignored) {
            }
        }
        return uri.getLastPathSegment();
    }

    /** Alpha-weighted mean luminance of a plane set (A, R, G, B at indices 0..3; 0 when fully transparent). */
    public static float meanLuminance(float[][] planes, int size) {
        // Each pixel's luminance is weighted by its alpha in plane 0, so transparent pixels count
        // for nothing. E.g. alpha 1 at luminance 0.8 and alpha 0.5 at luminance 0.2 give (0.8 +
        // 0.1) / 1.5 = 0.6. The sums are kept in double.
        double sum = 0, weight = 0;
        for (int i = 0; i < size; i++) {
            sum += planes[0][i] * luminance(planes, i);
            weight += planes[0][i];
        }
        // A total alpha of zero returns 0 instead of dividing by zero.
        return weight == 0 ? 0 : (float) (sum / weight);
    }

    /** Per-pixel luminance of a plane set. */
    public static void luminances(float[] out, float[][] planes, int size) {
        // Unweighted: alpha is ignored here, and out must hold at least size entries.
        for (int i = 0; i < size; i++) out[i] = luminance(planes, i);
    }

    private static float luminance(float[][] planes, int i) {
        // These are the ITU-R BT.601 luma weights, which sum to 1, so equal R, G and B give back
        // that same value.
        return 0.299f * planes[1][i] + 0.587f * planes[2][i] + 0.114f * planes[3][i];
    }

    /**
     * The position in each list is the number stored in ShaderOp; e.g. "multiply" is opType 2,
     * "constant" is srcKind 3, "out" is plane 2 and "b" is channel 3.
     */
    private static final List<String> OP_TYPES = Arrays.asList("nop", "set", "multiply", "divide", "add", "subtract");
    private static final List<String> SOURCES = Arrays.asList("color", "buffer", "channel", "constant");
    private static final List<String> PLANES = Arrays.asList("main", "buffer", "out");
    private static final List<String> CHANNELS = Arrays.asList("a", "r", "g", "b");

    /**
     * Parses an icon pack's res/xml/shader.xml: one {@code <op type src plane channel value dst
     * dstChannel/>} per step, e.g. {@code <op type="multiply" src="constant" value="0.5" dst="out"
     * dstChannel="a"/>}. Names are those of the lists above; dst is buffer or out (default out).
     * Null if the XML cannot be read.
     */
    public static ShaderConfig parseShaderConfig(XmlResourceParser xml) {
        ShaderConfig config = new ShaderConfig();
        try {
            // Walks every event to the end of the document and counts only op start tags, so
            // wrapper elements and their nesting are ignored.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG || !"op".equals(xml.getName())) continue;
                ShaderOp op = new ShaderOp();
                // indexOf gives -1 for a missing or unknown name, which is clamped to 0, so absent
                // attributes default to nop, color, main and a.
                op.opType = Math.max(0, OP_TYPES.indexOf(xml.getAttributeValue(null, "type")));
                op.srcKind = Math.max(0, SOURCES.indexOf(xml.getAttributeValue(null, "src")));
                op.srcPlane = Math.max(0, PLANES.indexOf(xml.getAttributeValue(null, "plane")));
                op.srcIndex = Math.max(0, CHANNELS.indexOf(xml.getAttributeValue(null, "channel")));
                String constant = xml.getAttributeValue(null, "value");
                // A value that is not a number throws here, and the whole parse then returns null.
                op.constant = constant == null ? 0f : Float.parseFloat(constant);
                // Any dst other than "buffer", absent included, writes to out (2); 1 and 2 match
                // the positions in PLANES.
                op.dstKind = "buffer".equals(xml.getAttributeValue(null, "dst")) ? 1 : 2;
                op.dstIndex = Math.max(0, CHANNELS.indexOf(xml.getAttributeValue(null, "dstChannel")));
                config.ops.add(op);

                // srcKind 3 is constant, which reads no plane, so its plane attribute never marks
                // the buffer as used.
                boolean planeSource = op.srcKind != 3;
                // The flags record which storage the ops touch; e.g. src="buffer" plane="buffer"
                // sets usesBufferMatrix and usesBufferB, while the constant example above sets
                // nothing.
                if (op.dstKind == 1 || (planeSource && op.srcPlane == 1)) config.flags.usesBufferMatrix = true;
                if (op.srcKind == 1) {
                    if (op.srcPlane == 0) config.flags.usesBufferA = true;
                    if (op.srcPlane == 1) config.flags.usesBufferB = true;
                    if (op.srcPlane == 2) config.flags.usesBufferC = true;
                }
            }
        } catch (Exception e) {
            // Any parser or number error drops the whole config instead of keeping the ops read so
            // far.
            Log.e(TAG, "invalid shader xml", e);
            return null;
        }
        return config;
    }

    /**
     * Checks run in order: hardware, then permission, then enrolment. The enrolment service is
     * asked only when both earlier checks pass.
     */
    public static boolean canUseBiometrics(Context context) {
        return isBiometricHardwareSupported(context) && hasBiometricPermission(context)
                && hasEnrolledBiometrics(context);
    }

    public static boolean isBiometricHardwareSupported(Context context) {
        // Below API 23 there is no platform fingerprint API, so no biometrics are reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        PackageManager pm = context.getPackageManager();
        // Fingerprint counts from API 23; the face and iris features are checked only from API 29,
        // where those feature constants exist.
        return pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (pm.hasSystemFeature(PackageManager.FEATURE_FACE) || pm.hasSystemFeature(PackageManager.FEATURE_IRIS)));
    }

    public static boolean hasBiometricPermission(Context context) {
        // USE_BIOMETRIC replaced USE_FINGERPRINT in API 28, so the permission checked follows the
        // running version.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static boolean hasEnrolledBiometrics(Context context) {
        // From API 29, BiometricManager.canAuthenticate reports success only when hardware is
        // present and a biometric is enrolled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        // APIs 23 to 28 fall back to fingerprint enrolment alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /**
     * Opens the archive, scans it for the entry, then closes it; the result is true only if the
     * entry exists. A missing archive throws instead of returning false.
     */
    public static boolean containsFile(String archivePath, String entry) throws IOException {
        try (InputStream in = openEntry(archivePath, entry)) {
            return in != null;
        }
    }

    /**
     * Decodes only the entry's bytes; decodeStream gives null for data it cannot decode, just as a
     * missing entry gives null.
     */
    public static Bitmap loadBitmap(String archivePath, String entry) throws IOException {
        try (InputStream in = openEntry(archivePath, entry)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The stream of the archive (a zip at a file path or a content/file Uri) positioned at the entry
     * (read until the entry ends), or null if absent.
     */
    public static InputStream openEntry(String archivePath, String entry) throws IOException {
        Uri uri = Uri.parse(archivePath);
        InputStream raw = uri.getScheme() == null ? new FileInputStream(archivePath)
                : App.getAppContext().getContentResolver().openInputStream(uri);
        // A null stream from the resolver is turned into the same error as a missing file.
        if (raw == null) throw new FileNotFoundException(archivePath);
        ZipInputStream zip = new ZipInputStream(raw);
        // getNextEntry moves the stream to each entry's data in turn, so returning zip here limits
        // reads to that entry. The caller must close it, which also closes the raw stream.
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.getName().equals(entry)) return zip;
        }
        // When the entry is not found, the archive is closed here, because the caller gets nothing
        // to close.
        zip.close();
        return null;
    }
}
