package app.audio;

/** Header of a FLAC frame. */
public class FrameHeader {
    public int blockSize;
}
