/*
 * Pairs each FLAC compression level from 0 to 8 with a display label. toString returns that label,
 * so lists show text such as "5 - recommended".
 */
package app.audio;

/**
 * Indicates the level of compression.
 * FLAC 5 is recommended.
 */
public enum FlacCompressionLevel {
    FLAC_0(0, "0 - fast"),
    FLAC_1(1, "1"),
    FLAC_2(2, "2"),
    FLAC_3(3, "3"),
    FLAC_4(4, "4"),
    /**
     * Recommended
     */
    FLAC_5(5, "5 - recommended"),
    FLAC_6(6, "6"),
    FLAC_7(7, "7"),
    FLAC_8(8, "8 - slow");

    private final String label;
    /**
     * The numeric level passed on to the encoder, read through getLevel.
     */
    private final int level;

    FlacCompressionLevel(int level, String label) {
        this.label = label;
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
