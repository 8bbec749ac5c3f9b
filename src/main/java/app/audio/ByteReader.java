package app.audio;

/** Reads the next bytes of a stream; -1 at its end. */
public interface ByteReader {
    int read(byte[] buffer);
}
