package app.audio;

/**
 * Bits per sample of a stream, with the conversions between normalized
 * doubles and integer sample values.
 */
public enum BitDepth {
    BIT_1(1),
    BIT_8(8),
    BIT_16(16),
    BIT_24(24),
    BIT_32(32),
    BIT_64(64);

    private final int bits;

    BitDepth(int bits) {
        this.bits = bits;
    }

    public static BitDepth fromBits(int bits) {
        for (BitDepth value : values()) {
            if (value.bits == bits) {
                return value;
            }
        }
        // Null for any other bit count.
        return null;
    }

    public int getBits() {
        return bits;
    }

    public int getBytes() {
        // At least one byte, so 1 bit reports 1.
        return Math.max(1, bits / 8);
    }

    /** Full scale of a signed sample of this depth. */
    private double scale() {
        // E.g. 16 bit gives 32768.
        return Math.pow(2, bits - 1);
    }

    public double toNormalized(double value) {
        return value / scale();
    }

    public double fromNormalized(double value) {
        // Rounds and clamps to the signed range, e.g. 1.0 at 16 bit gives 32767, -1.0 gives
        // -32768.
        return Math.max(-scale(), Math.min(scale() - 1, Math.round(value * scale())));
    }

    public long toLongRounded(double value) {
        return (long) fromNormalized(value);
    }

    @Override
    public String toString() {
        return bits + " bit";
    }
}
