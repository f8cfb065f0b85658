package app.drawer.folder;

import com.android.launcher3.util.UiThreadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes files with the platform's MD5 digest.
 */
public class FileHasher {

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UiThreadHelper.copy feeds the stream's bytes to the digest, and the try closes the
            // stream afterwards.
            UiThreadHelper.copy(in, digest::update);
            StringBuilder hex = new StringBuilder();
            // %02x on a byte prints two unsigned hex digits, e.g. -1 as ff, so the 16-byte digest
            // gives 32 characters.
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
