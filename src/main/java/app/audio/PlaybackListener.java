package app.audio;

/** Is told when a track stops playing: at its end, or stopped. */
public interface PlaybackListener {
    /**
     * endOfFile is true when the chain ran out of blocks, and false when it was stopped or failed.
     */
    void onFinished(boolean endOfFile);
}
