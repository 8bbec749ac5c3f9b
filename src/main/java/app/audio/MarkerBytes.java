/*
 * Holds a fixed four-byte sequence as a public shared constant.
 */
package app.audio;

public class MarkerBytes {
    public static final byte[] markerBytes = new byte[]{102,76,97,67};
}
