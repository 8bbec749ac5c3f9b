package app.audio;

/** The last stage of a chain, which the chain's user pulls blocks from. */
public abstract class OutputUnit extends AudioFilter {

    /**
     * Closing a stage is the same as resetting it.
     */
    public void close() {
        reset();
    }
}
