package app.audio;

/** Encoding of the samples of a stream. */
public enum AudioFormat3 {
    NONE, INT, FLOAT
}
