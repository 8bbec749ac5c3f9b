package app.audio;

/** The demuxed tables of an ALAC track. */
public class DecoderState {
}
