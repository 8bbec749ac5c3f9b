package app.audio;

/** Is told when a batch starts, is stopping and has stopped. */
public interface StatusListener {
    /**
     * Receives the new state each time the batch state changes.
     */
    void onStateChanged(BatchState state);
}
