// Stand-in for the bcrypt calls the purchase code makes: hands on to at.favre.lib.crypto.bcrypt.BCrypt, keeping the
// hasher's charset and random (private in BCrypt.Hasher) as fields.
package app.drawer.folder;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import at.favre.lib.crypto.bcrypt.BCrypt;
import at.favre.lib.crypto.bcrypt.LongPasswordStrategies;

public final class CipherUtil {
    public static BCrypt.Verifyer verifier() {
        return BCrypt.verifyer();
    }

    public static CipherParams withMode(CipherMode mode) {
        return new CipherParams(mode.version);
    }

    public static byte[] toBytes(char[] chars, Charset charset) {
        ByteBuffer buffer = charset.encode(CharBuffer.wrap(chars));
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    public static final class CipherParams {
        public final Charset charset = StandardCharsets.UTF_8;
        public final SecureRandom random = new SecureRandom();
        private final BCrypt.Hasher hasher;

        CipherParams(BCrypt.Version version) {
            this.hasher = BCrypt.with(version, random, LongPasswordStrategies.strict(version));
        }

        /** The bcrypt hash "$2y$cost$..." of password with the given 16-byte salt. */
        public byte[] hash(int cost, byte[] salt, byte[] password) {
            return hasher.hash(cost, salt, password);
        }
    }

    public enum CipherMode {
        TOKEN(BCrypt.Version.VERSION_2Y);

        final BCrypt.Version version;

        CipherMode(BCrypt.Version version) {
            this.version = version;
        }
    }
}
