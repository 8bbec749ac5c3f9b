/*
 * Reads up to 1024 frames from the source and multiplies both channels by a fixed factor in place.
 */
package app.audio;

/** Multiplies every sample by a factor. */
public class ScalingFilter extends AudioFilter {

    private static final int BLOCK_SIZE = 1024;
    private final double factor;

    public ScalingFilter(double factor) {
        this.factor = factor;
    }

    @Override
    public AudioBlock nextBlock() {
        final AudioBlock block = readSourceBlock(BLOCK_SIZE);
        // Scales only up to getFrameCount, not the length of the arrays.
        for (int i = 0; i < block.getFrameCount(); i++) {
            block.getLeft()[i] *= factor;
            block.getRight()[i] *= factor;
        }
        return block;
    }
}
