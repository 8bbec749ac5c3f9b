package app.audio;

/** Kind of a stream: one-bit DSD or PCM. */
public enum StreamType {
    /**
     * PCM is the other kind, with multi-bit samples.
     */
    DSD, PCM
}
