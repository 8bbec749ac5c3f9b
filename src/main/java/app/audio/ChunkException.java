package app.audio;

/** A chunk read that runs past the bytes it may read. */
public class ChunkException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChunkException(long start, long length, int bytes) {
        super("Reading " + bytes + " bytes leaves the range of " + length + " bytes at " + start);
    }
}
