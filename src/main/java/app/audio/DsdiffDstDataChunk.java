package app.audio;

/** The DSDIFF chunk of DST compressed data: a frame count chunk and the frames. */
public class DsdiffDstDataChunk extends DsdiffChunk {

    /**
     * Returns false for every instance.
     */
    public boolean isCompressed() {
        return false;
    }
}
