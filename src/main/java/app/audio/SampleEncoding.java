package app.audio;

/** Encoding of the samples of a stream. */
public enum SampleEncoding {
    /**
     * How sample values are stored; FLAC and ALAC report INT.
     */
    NONE, INT, FLOAT
}
