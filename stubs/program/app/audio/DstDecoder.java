/*
 * STAND-IN: DST (Direct Stream Transfer) decoder for DST-compressed DSDIFF.
 * No package serves a DST decoder and a real one would outgrow all of its
 * callers, so this plain stand-in gives one frame of DSD silence (0x69 bytes)
 * of the right size for every DST frame: a DST file runs through the whole
 * DSD chain with the right length, but it plays as silence.
 */
package app.audio;

import java.util.Arrays;

public class DstDecoder {

    /** A stream that this decoder cannot take. */
    public static class DecodeException extends Exception {
        private static final long serialVersionUID = 1L;

        public DecodeException(String message) {
            super(message);
        }
    }

    /** DST frames are 1/75 s long. */
    private static final int FRAMES_PER_SECOND = 75;

    private final int frameBytes;

    public DstDecoder(int channelCount, int sampleRate) throws DecodeException {
        if (channelCount <= 0 || sampleRate % (FRAMES_PER_SECOND * 8) != 0) {
            throw new DecodeException("Unsupported DST stream: " + channelCount + " channels at " + sampleRate + " Hz");
        }
        this.frameBytes = sampleRate / FRAMES_PER_SECOND / 8 * channelCount;
    }

    /** Gives the DSD bytes of one frame, interleaved by channel. */
    public byte[] decode(byte[] dstFrame) {
        // Ignores dstFrame and gives silence, whereas a real DST decoder decodes the frame.
        final byte[] dsd = new byte[frameBytes];
        Arrays.fill(dsd, (byte) 0x69);
        return dsd;
    }
}
