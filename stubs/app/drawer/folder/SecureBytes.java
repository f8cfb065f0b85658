// Stand-in for the at.favre.lib.bytes.Bytes calls the purchase code makes: hands on to Bytes, with the array as a field.
package app.drawer.folder;

import java.security.SecureRandom;

import at.favre.lib.bytes.Bytes;
import at.favre.lib.bytes.MutableBytes;

public final class SecureBytes {
    public final byte[] array;

    private SecureBytes(byte[] array) {
        this.array = array;
    }

    public static SecureBytes random(int length, SecureRandom random) {
        return new SecureBytes(Bytes.random(length, random).array());
    }

    public static SecureBytes wrap(byte[] array) {
        return new SecureBytes(array);
    }

    /** A mutable view over the same array, so wipe() clears it. */
    public MutableBytes toMutable() {
        return Bytes.wrap(array).mutable();
    }
}
