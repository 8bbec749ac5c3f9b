package app.audio;

/** Decodes ALAC packets. */
public class AlacDecoder {
}
