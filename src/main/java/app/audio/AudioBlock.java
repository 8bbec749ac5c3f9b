package app.audio;

/** A block of stereo samples, normalized or at the scale of a bit depth. */
public class AudioBlock {

    private final double[] left;
    private final double[] right;
    private final int frameCount;

    public AudioBlock(double[] left, double[] right) {
        this(left, right, left.length);
    }

    /**
     * The arrays are kept, not copied; frameCount may be less than their length.
     */
    public AudioBlock(double[] left, double[] right, int frameCount) {
        this.left = left;
        this.right = right;
        this.frameCount = frameCount;
    }

    public double[] getLeft() {
        return left;
    }

    public double[] getRight() {
        return right;
    }

    public int getFrameCount() {
        return frameCount;
    }
}
