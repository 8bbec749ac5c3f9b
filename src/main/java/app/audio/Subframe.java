package app.audio;

/** One channel of a FLAC frame. */
public abstract class Subframe {
    protected final FrameHeader header;
    protected final int wastedBits;

    protected Subframe(FrameHeader header, int wastedBits) {
        this.header = header;
        this.wastedBits = wastedBits;
    }
}
