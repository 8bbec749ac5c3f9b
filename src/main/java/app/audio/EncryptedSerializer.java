/*
 * Writes one object with Java serialization and encrypts the bytes with AES, and reads it back the
 * same way. The key is the first 16 bytes of the SHA-256 hash of the key string, so load only
 * succeeds with the exact string passed to save. Cipher and class errors are turned into
 * IOException, so callers handle one exception type.
 */
package app.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stores a serializable object AES-encrypted under a key string. */
public final class EncryptedSerializer {

    private EncryptedSerializer() {
    }

    public static <T> T load(String path, Class<T> type, String key) throws IOException {
        final byte[] encrypted = Files.readAllBytes(Paths.get(path));
        // The whole file is decrypted in memory before deserializing; a wrong key usually fails
        // the padding check, a GeneralSecurityException reported as IOException.
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted)))) {
            // Only the requested class is allowed; checks that carry no class pass, and any other
            // class descriptor in the stream is rejected, which ends the read with an exception.
            input.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass() == type
                    ? java.io.ObjectInputFilter.Status.ALLOWED : java.io.ObjectInputFilter.Status.REJECTED);
            // The cast gives the caller the declared type; a mismatch is reported as IOException.
            return type.cast(input.readObject());
        } catch (GeneralSecurityException | ClassNotFoundException | ClassCastException ex) {
            throw new IOException("Cannot read " + path, ex);
        }
    }

    public static void save(String path, Object value, String key) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the object stream flushes it, so the byte array is complete before it is
        // encrypted.
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(value);
        }
        final Path file = Paths.get(path);
        // A bare file name has no parent folder to create.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        try {
            Files.write(file, cipher(Cipher.ENCRYPT_MODE, key).doFinal(bytes.toByteArray()));
        } catch (GeneralSecurityException ex) {
            throw new IOException("Cannot write " + path, ex);
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // UTF-8 makes the same key string give the same hash on any platform; keeping 16 of its 32
        // bytes yields an AES-128 key.
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // ECB mode takes no IV, so the file holds only the ciphertext, padded to a multiple of 16
        // bytes.
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }
}
