/*
 * Feeds label=value; entries into one SHA-256 digest and returns the result as lowercase hex.
 */
package app.audio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 over labelled values. */
public class ShaDigester {

    private final MessageDigest digest;

    public ShaDigester() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so its absence is treated as an
            // unrecoverable state.
            throw new IllegalStateException(ex);
        }
    }

    public void update(String label, String value) {
        // Each pair is written as label=value; in UTF-8, so the order of the calls changes the
        // digest.
        digest.update((label + "=" + value + ";").getBytes(StandardCharsets.UTF_8));
    }

    public String digestHex() {
        final StringBuilder hex = new StringBuilder();
        // digest() also resets the MessageDigest, so a later update starts from empty. Each byte
        // gives two hex digits, 64 in all.
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
