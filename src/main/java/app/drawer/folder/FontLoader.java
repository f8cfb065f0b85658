/*
 * Turns a path into a Typeface, reading it as a file on disk when one exists there and as an asset
 * name otherwise.
 */
package app.drawer.folder;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class FontLoader {

    /**
     * Loads a font file, or an asset when no such file exists. A font that cannot be loaded gives
     * Typeface.DEFAULT when fallbackToDefault is set, and null otherwise.
     */
    public static Typeface loadFont(Context context, String path, boolean fallbackToDefault) {
        try {
            // A null path makes new File throw NullPointerException, which the catch below also
            // turns into the fallback result.
            return new File(path).isFile() ? Typeface.createFromFile(path)
                    : Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return fallbackToDefault ? Typeface.DEFAULT : null;
        }
    }
}
