/*
 * Decodes one packet per call. decodeFrame walks the packet's elements, and decodeElement reads
 * each header, the extra low bits and the predictor settings. readResiduals and readScalar pull
 * the entropy-coded values, and predict turns them into samples, which are then unmixed and
 * interleaved. The packet and its bit cursor live in fields that each decodeFrame call resets, so
 * every helper shares one cursor and calls on one instance must not overlap.
 */
package app.audio;

import java.io.IOException;

/**
 * Decodes Apple Lossless packets to little-endian interleaved PCM: adaptive
 * Golomb-Rice residuals, an adaptive linear predictor per channel and the
 * stereo decorrelation, for mono and stereo, 16 to 32 bit.
 */
public class AlacDecoder {

    private static final int ELEMENT_SCE = 0;
    private static final int ELEMENT_CPE = 1;
    private static final int ELEMENT_END = 7;

    private int[] data;
    private int bitPosition;
    private int bitLimit;

    /** Decodes one packet; the bytes of all its samples, interleaved. */
    public byte[] decodeFrame(byte[] packet, AlacConfig config) throws IOException {
        data = new int[packet.length];
        for (int i = 0; i < packet.length; i++) {
            data[i] = packet[i] & 0xFF;
        }
        bitPosition = 0;
        bitLimit = packet.length * 8;
        final int bytesPerSample = config.getSampleSize() / 8;
        int[][] output = null;
        int channel = 0;
        int samples = 0;
        // An element tag takes three bits; when fewer remain, the loop ends as it would on an END
        // tag.
        while (bitPosition + 3 <= bitLimit) {
            final int element = readBits(3);
            if (element == ELEMENT_END) {
                break;
            }
            if (element != ELEMENT_SCE && element != ELEMENT_CPE) {
                throw new IOException("Unsupported ALAC element " + element);
            }
            final int channels = element == ELEMENT_CPE ? 2 : 1;
            final int[][] decoded = decodeElement(channels, config);
            // The first element fixes the sample count and allocates one slot per configured
            // channel; decoded channels beyond that are dropped.
            if (output == null) {
                samples = decoded[0].length;
                output = new int[config.getChannels()][];
            }
            for (int c = 0; c < channels && channel < output.length; c++) {
                output[channel++] = decoded[c];
            }
        }
        // Fails when there is no element at all or when fewer channels than configured were
        // filled.
        if (output == null || channel < output.length) {
            throw new IOException("Incomplete ALAC packet");
        }
        final byte[] pcm = new byte[samples * output.length * bytesPerSample];
        int index = 0;
        // Frames are interleaved, each sample little-endian, so a 16-bit left sample of -2 gives
        // FE FF, followed by the right sample's two bytes.
        for (int i = 0; i < samples; i++) {
            for (int[] samplesOfChannel : output) {
                for (int b = 0; b < bytesPerSample; b++) {
                    pcm[index++] = (byte) (samplesOfChannel[i] >> (8 * b));
                }
            }
        }
        return pcm;
    }

    private int[][] decodeElement(int channels, AlacConfig config) throws IOException {
        // Header fields: a 4-bit tag, 12 unused bits, a size flag, an extra-byte count whose value
        // × 8 gives the extra low bits, and a flag that is 1 for uncompressed.
        readBits(4); // element instance tag
        readBits(12); // unused
        final boolean hasSize = readBits(1) == 1;
        final int extraBits = readBits(2) * 8;
        final boolean compressed = readBits(1) == 0;
        final int samples = hasSize ? readBits(32) : config.getFrameLength();
        // The count is a 32-bit field when flagged, otherwise the frame length, and it must lie in
        // 1..frameLength.
        if (samples <= 0 || samples > config.getFrameLength()) {
            throw new IOException("Bad ALAC frame length " + samples);
        }
        final int[][] output = new int[channels][samples];
        if (!compressed) {
            for (int i = 0; i < samples; i++) {
                for (int c = 0; c < channels; c++) {
                    output[c][i] = signExtend(readBits(config.getSampleSize()), config.getSampleSize());
                }
            }
            return output;
        }
        // Predicted width, for example 24-bit stereo with 8 extra bits: 24 - 8 + 1 = 17 bits, one
        // more for a channel pair.
        final int bits = config.getSampleSize() - extraBits + channels - 1;
        final int mixShift = readBits(8);
        final int mixWeight = (byte) readBits(8);
        final int[] mode = new int[channels];
        final int[] quant = new int[channels];
        final int[] historyMult = new int[channels];
        final int[][] coefs = new int[channels][];
        for (int c = 0; c < channels; c++) {
            mode[c] = readBits(4);
            quant[c] = readBits(4);
            historyMult[c] = readBits(3);
            coefs[c] = new int[readBits(5)];
            // stored newest sample's coefficient first
            for (int i = coefs[c].length - 1; i >= 0; i--) {
                coefs[c][i] = (short) readBits(16);
            }
        }
        final int[][] extra = new int[channels][samples];
        if (extraBits > 0) {
            for (int i = 0; i < samples; i++) {
                for (int c = 0; c < channels; c++) {
                    extra[c][i] = readBits(extraBits);
                }
            }
        }
        for (int c = 0; c < channels; c++) {
            final int[] residual = new int[samples];
            // Rice history multiplier is the per-channel 3-bit value × the configured one / 4,
            // e.g. 4 × 40 / 4 = 40.
            readResiduals(residual, bits, historyMult[c] * config.getHistoryMult() / 4, config);
            // Mode 15 first undoes a running sum in place through the order-31 path, then the
            // coefficient predictor runs. Any mode other than 0 or 15 fails.
            if (mode[c] == 15) {
                predict(residual, residual, bits, new int[0], 31, 0);
            } else if (mode[c] != 0) {
                throw new IOException("Unsupported ALAC prediction mode " + mode[c]);
            }
            predict(residual, output[c], bits, coefs[c], coefs[c].length, quant[c]);
        }
        if (channels == 2 && mixWeight != 0) {
            for (int i = 0; i < samples; i++) {
                // Example with weight 1 and shift 1: inputs 10 and 4 give difference 10 - 2 = 8,
                // so the channels become 12 and 8.
                final int difference = output[0][i] - ((output[1][i] * mixWeight) >> mixShift);
                output[0][i] = output[1][i] + difference;
                output[1][i] = difference;
            }
        }
        if (extraBits > 0) {
            for (int c = 0; c < channels; c++) {
                for (int i = 0; i < samples; i++) {
                    output[c][i] = (output[c][i] << extraBits) | extra[c][i];
                }
            }
        }
        return output;
    }

    /** Adaptive Golomb-Rice residuals with runs of zeros. */
    private void readResiduals(int[] residual, int bits, int historyMult, AlacConfig config) throws IOException {
        int history = config.getInitialHistory();
        int signModifier = 0;
        for (int i = 0; i < residual.length; i++) {
            // Rice parameter from history: the initial history of 10 gives log2(0 + 3) = 1, capped
            // at riceLimit.
            int k = Math.min(log2((history >> 9) + 3), config.getRiceLimit());
            final int x = readScalar(k, bits) + signModifier;
            signModifier = 0;
            // Folds the unsigned value to a signed one: 4 gives 2 and 3 gives -2.
            residual[i] = (x >>> 1) ^ -(x & 1);
            // A value above 0xFFFF saturates history; otherwise history is a running average that
            // weights x by historyMult.
            if (Integer.compareUnsigned(x, 0xFFFF) > 0) {
                history = 0xFFFF;
            } else {
                history += x * historyMult - ((history * historyMult) >> 9);
            }
            // Low history starts a run of zeros. The run skips entries already zero in the fresh
            // array, a run past the frame fails, and the next value gets one added before folding.
            if (history < 128 && i + 1 < residual.length) {
                k = Math.min(7 - log2(history) + ((history + 16) >> 6), config.getRiceLimit());
                final int zeros = readScalar(k, 16);
                if (zeros > 0) {
                    if (zeros >= residual.length - i) {
                        throw new IOException("ALAC run of zeros past the frame");
                    }
                    i += zeros;
                }
                if (zeros <= 0xFFFF) {
                    signModifier = 1;
                }
                history = 0;
            }
        }
    }

    private int readScalar(int k, int bits) throws IOException {
        int x = 0;
        // Counts up to nine leading ones; nine ones mean an escape, whose value is the next `bits`
        // raw bits.
        while (x < 9 && readBits(1) == 1) {
            x++;
        }
        if (x > 8) {
            return readBits(bits);
        }
        // Value is x·(2^k - 1), plus the next k bits minus one when they exceed 1, else only k - 1
        // bits are consumed. For example, k = 2, x = 1 and next bits 11 give 3 + 2 = 5.
        if (k != 1) {
            final int extra = peekBits(k);
            x = (x << k) - x;
            if (extra > 1) {
                x += extra - 1;
                bitPosition += k;
            } else {
                bitPosition += k - 1;
            }
        }
        return x;
    }

    /** The adaptive predictor: residuals in, samples out. */
    private static void predict(int[] residual, int[] output, int bits, int[] coefs, int order, int quant) {
        output[0] = residual[0];
        if (order == 0) {
            System.arraycopy(residual, 1, output, 1, residual.length - 1);
            return;
        }
        // Order 31 only integrates the residuals, sign-extending each sum to bits.
        if (order == 31) {
            for (int i = 1; i < residual.length; i++) {
                output[i] = signExtend(output[i - 1] + residual[i], bits);
            }
            return;
        }
        int i = 1;
        // The first order samples lack enough history, so they are built as a running sum.
        for (; i <= order && i < residual.length; i++) {
            output[i] = signExtend(output[i - 1] + residual[i], bits);
        }
        for (; i < residual.length; i++) {
            // Coefficient j weights the difference of output[base+j] from d, the sample just
            // before the window; the sum is rounded by quant bits and the residual is added.
            final int base = i - order;
            final int d = output[base - 1];
            long sum = 0;
            for (int j = 0; j < order; j++) {
                sum += (long) (output[base + j] - d) * coefs[j];
            }
            int error = residual[i];
            output[i] = signExtend((int) ((sum + (1L << (quant - 1))) >> quant) + d + error, bits);
            final int errorSign = Integer.signum(error);
            // Adapts coefficients in place by the error's sign, oldest first, and stops once the
            // remaining error loses its original sign.
            for (int j = 0; j < order && error * errorSign > 0; j++) {
                final int value = d - output[base + j];
                final int sign = Integer.signum(value) * errorSign;
                coefs[j] -= sign;
                error -= ((value * sign) >> quant) * (j + 1);
            }
        }
    }

    /**
     * Keeps the low bits as a signed value: with bits 16, 0xFFFF becomes -1.
     */
    private static int signExtend(int value, int bits) {
        final int shift = 32 - bits;
        return (value << shift) >> shift;
    }

    private static int log2(int value) {
        return value <= 0 ? 0 : 31 - Integer.numberOfLeadingZeros(value);
    }

    private int peekBits(int count) throws IOException {
        final int position = bitPosition;
        final int value = readBits(count);
        bitPosition = position;
        return value;
    }

    private int readBits(int count) throws IOException {
        // Reads the most significant bit first. Bits past the packet read as zero, and only more
        // than 32 bits of overrun fail.
        if (bitPosition + count > bitLimit + 32) {
            throw new IOException("ALAC packet ends early");
        }
        long value = 0;
        for (int i = 0; i < count; i++) {
            final int byteIndex = bitPosition >> 3;
            final int bit = byteIndex < data.length ? (data[byteIndex] >> (7 - (bitPosition & 7))) & 1 : 0;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return (int) value;
    }
}
