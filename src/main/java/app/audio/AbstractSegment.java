package app.audio;

/** A FLAC metadata block. */
public abstract class AbstractSegment {
    protected final boolean isLast;
    protected final int length;

    protected AbstractSegment(boolean isLast, int length) {
        this.isLast = isLast;
        this.length = length;
    }
}
