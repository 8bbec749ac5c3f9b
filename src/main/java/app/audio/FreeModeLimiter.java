/*
 * Counts down a frame budget set in prepare from the source's sample rate and cuts the block that
 * crosses it, after which only empty blocks are returned.
 */
package app.audio;

/** While the licence is FREE: passes the first 30 seconds of a track, then ends the stream. */
public class FreeModeLimiter extends AudioFilter {

    public static final int LIMIT_SECONDS = 30;
    private static final int BLOCK_SIZE = 1024;

    private long framesLeft;

    @Override
    public void prepare() {
        // At 44100 the budget is 30 × 44100 = 1,323,000 frames.
        framesLeft = (long) LIMIT_SECONDS * getSourceFormat().getSampleRate();
    }

    @Override
    public AudioBlock nextBlock() {
        if (framesLeft <= 0) {
            return new EmptyAudioBlock();
        }
        final AudioBlock block = readSourceBlock(BLOCK_SIZE);
        // A null block is passed on unchanged and leaves the budget as it is.
        if (block == null || block.getFrameCount() <= framesLeft) {
            framesLeft -= block == null ? 0 : block.getFrameCount();
            return block;
        }
        final int frames = (int) framesLeft;
        framesLeft = 0;
        // The cut block keeps the source arrays but reports only the frames left, so a 1024-frame
        // block with 300 left yields 300.
        return new AudioBlock(block.getLeft(), block.getRight(), frames);
    }
}
