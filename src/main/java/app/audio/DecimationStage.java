package app.audio;

/**
 * One stage of the DSD to PCM filter chain, with the state of one channel.
 * <p>
 * The one-bit stage low-pass filters the bit stream with a windowed-sinc FIR,
 * read through tables of eight taps per byte, and gives one value per DSD
 * byte. The decimating stage low-pass filters those values and keeps every
 * n-th one, so that every DSD rate ends at 352.8 kHz.
 */
public class DecimationStage {

    private static final int DSD64_RATE = 2822400;
    private static final int PCM_RATE = 352800;
    /** Filter bytes of the one-bit stage at DSD64; twice as many per doubling. */
    private static final int DSD64_FILTER_BYTES = 32;

    private final int type;

    private double[][] byteTable;
    private byte[] byteHistory;

    private double[] taps;
    private double[] history;

    private DecimationStage byteStage;
    private double[] byteSamples;

    public DecimationStage(int type) {
        this.type = type;
    }

    /**
     * Filters the bit stream of a DSD rate of 2822400 times 2^rateShift Hz
     * into one value per byte.
     *
     * @param bitOrder 0 if the first bit of a byte is its highest, 1 if its lowest
     */
    public void process(int bitOrder, int rateShift, int bytes, byte[] input, double[] output) {
        // The tables are built on the first call from that call's bit order and rate; later calls
        // reuse them whatever they pass.
        if (byteTable == null) {
            // DSD64 gives 32 bytes (256 taps), DSD128 64 bytes, DSD256 128 bytes.
            final int filterBytes = DSD64_FILTER_BYTES << rateShift;
            // An 80 kHz cutoff relative to the bit rate, e.g. 80000 / 2822400 ≈ 0.0283 at DSD64.
            final double[] h = lowpass(filterBytes * 8, 80000.0 / (DSD64_RATE << rateShift));
            byteTable = new double[filterBytes][256];
            for (int k = 0; k < filterBytes; k++) {
                for (int b = 0; b < 256; b++) {
                    for (int j = 0; j < 8; j++) {
                        // Bit j is the j-th bit in time order, so j = 0 is the earliest.
                        final int bit = bitOrder == 0 ? (b >> (7 - j)) & 1 : (b >> j) & 1;
                        // Each entry is the sum of eight taps signed by the bits of one byte
                        // value. The bit filter then needs one lookup per byte instead of eight
                        // multiplications.
                        byteTable[k][b] += h[8 * k + 7 - j] * (bit == 1 ? 1.0 : -1.0);
                    }
                }
            }
            // With the current byte, the filterBytes - 1 earlier bytes fill the whole filter.
            byteHistory = new byte[filterBytes - 1];
            java.util.Arrays.fill(byteHistory, (byte) 0x69);
        }
        final int filterBytes = byteTable.length;
        // History goes first, so output i ends at input byte i and the first bytes still see the
        // previous call's tail.
        final byte[] all = new byte[filterBytes - 1 + bytes];
        System.arraycopy(byteHistory, 0, all, 0, filterBytes - 1);
        System.arraycopy(input, 0, all, filterBytes - 1, bytes);
        for (int i = 0; i < bytes; i++) {
            double sum = 0;
            final int last = i + filterBytes - 1;
            for (int k = 0; k < filterBytes; k++) {
                // k = 0 is the newest byte and pairs with the lowest taps.
                sum += byteTable[k][all[last - k] & 0xFF];
            }
            output[i] = sum;
        }
        // Keeps the last filterBytes - 1 bytes for the next call, even when this call had fewer
        // input bytes than that.
        System.arraycopy(all, bytes, byteHistory, 0, filterBytes - 1);
    }

    /** Passes the values at the output rate on. */
    public void process(int channel, int count, double[] input, double[] output) {
        process(channel, 1, count, input, output);
    }

    /** Low-pass filters count values and keeps every factor-th one. */
    public void process(int channel, int factor, int count, double[] input, double[] output) {
        // A factor of 1 copies the values unfiltered, without building taps.
        if (factor == 1) {
            System.arraycopy(input, 0, output, 0, count);
            return;
        }
        if (taps == null) {
            // 64 taps per unit of factor and a 150 kHz cutoff at the input rate, e.g. factor 2:
            // 128 taps, 150000 / 705600.
            taps = lowpass(64 * factor, 150000.0 / (PCM_RATE * factor));
            history = new double[taps.length - 1];
        }
        final double[] all = new double[history.length + count];
        System.arraycopy(history, 0, all, 0, history.length);
        System.arraycopy(input, 0, all, history.length, count);
        // Gives count / factor values; value m ends the m-th group of factor inputs.
        for (int m = 0; m < count / factor; m++) {
            final int last = history.length + m * factor + factor - 1;
            double sum = 0;
            for (int k = 0; k < taps.length; k++) {
                sum += taps[k] * all[last - k];
            }
            output[m] = sum;
        }
        System.arraycopy(all, count, history, 0, history.length);
    }

    /** Filters a DSD64 stream stored highest bit first. */
    public void process(int channel, int bytes, byte[] input, double[] output) {
        process(0, 0, bytes, input, output);
    }

    /** Filters a stream stored highest bit first and keeps every factor-th value. */
    public void processBytes(int rateShift, int factor, int bytes, byte[] input, double[] output) {
        // The byte filter gets its own instance so its tables and history stay apart from this
        // stage's taps. Its buffer only ever grows.
        if (byteStage == null) {
            byteStage = new DecimationStage(type);
            byteSamples = new double[bytes];
        }
        if (byteSamples.length < bytes) {
            byteSamples = new double[bytes];
        }
        byteStage.process(0, rateShift, bytes, input, byteSamples);
        // One value per DSD byte means 352800 values per second at DSD64, so DSD64 needs factor 1
        // and DSD128 factor 2.
        process(0, factor, bytes, byteSamples, output);
    }

    /** Blackman-windowed sinc low-pass with unit gain at 0 Hz; cutoff relative to the input rate. */
    private static double[] lowpass(int length, double cutoff) {
        final double[] h = new double[length];
        double sum = 0;
        for (int i = 0; i < length; i++) {
            // x is centred, so the response is symmetric about the middle tap.
            final double x = i - (length - 1) / 2.0;
            // At x = 0 the sinc takes its limit, 2 times cutoff.
            final double sinc = x == 0 ? 2 * cutoff : Math.sin(2 * Math.PI * cutoff * x) / (Math.PI * x);
            final double window = 0.42 - 0.5 * Math.cos(2 * Math.PI * i / (length - 1))
                    + 0.08 * Math.cos(4 * Math.PI * i / (length - 1));
            h[i] = sinc * window;
            sum += h[i];
        }
        // Dividing by the sum sets the gain at 0 Hz to exactly one.
        for (int i = 0; i < length; i++) {
            h[i] /= sum;
        }
        return h;
    }
}
