/*
 * Converts each block of stereo samples from the source into rounded integer values at the source
 * format's bit depth, adding random dither noise or, in shaped mode, noise plus error feedback,
 * then clipping to the signed range of that depth. prepare reads the bit depth from the source
 * format and must run before nextBlock, whose scaling depends on it. The output arrays and the two
 * error terms are fields, so the same arrays are filled on every call and the shaping error
 * carries across block boundaries.
 */
package app.audio;

import java.util.Random;

public class Ditherer extends AudioFilter{

    private final int blockSize = 1024;
    private final double noNoiseLevel = 0;
    /**
     * Noise amplitudes are in the unscaled sample domain; at 24 bits, 10^-7.3 ≈ 5.0e-8 times 2^23
     * gives about 0.42 of one output step.
     */
    private final double noiseLevel24 = Math.pow(10,-7.3);
    private final double noiseLevelDefault = Math.pow(10,-4.85);
    private final double shapedNoiseLevel = Math.pow(10,-5);
    private final double noiseLevel16 = Math.pow(10,-4.9);
    private double[] leftInput = new double[blockSize];
    private double[] rightInput = new double[blockSize];
    private final double[] leftOutput = new double[blockSize];
    private final double[] rightOutput = new double[blockSize];
    private final Random random = new Random();
    /**
     * Quantisation error of the previous shaped sample per channel, kept between calls so feedback
     * continues into the next block.
     */
    private double leftError;
    private double rightError;
    private final NoiseShaping ditherType;
    private int bitDepth;
    private final int sourceBitDepth;
    public Ditherer(NoiseShaping ditherType, int sourceBitDepth) {
        this.ditherType = ditherType;
        this.sourceBitDepth = sourceBitDepth;
    }

    @Override
    public AudioBlock nextBlock() {
        // Maps the unscaled sample onto the integer range, e.g. 32768 for 16 bits or 2^23 for 24
        // bits.
        double scalingToLong = Math.pow(2, bitDepth - 1);
        AudioBlock block = readSourceBlock(blockSize);
        // An empty block is passed straight through without touching the error state.
        if (block instanceof EmptyAudioBlock)
            return block;
        leftInput = block.getLeft();
        rightInput = block.getRight();
        int framesRead = block.getFrameCount();
        
        for(int i = 0; i < framesRead; i++){
            // Branch order matters: the unshaped bit-depth checks come first, SHAPED is checked
            // only afterwards, and every other combination, such as unshaped at 8 bits, falls to
            // the default noise level. At 32 bits the noise level is zero, so this branch only
            // rounds.
            if(ditherType == NoiseShaping.NO && bitDepth == 32){
                double lNoise = (((random.nextDouble() * 2)-1) * noNoiseLevel);
                double rNoise = (((random.nextDouble() * 2)-1) * noNoiseLevel);
                leftOutput[i] = Math.round((leftInput[i] + lNoise) * scalingToLong);
                rightOutput[i] = Math.round((rightInput[i] + rNoise) * scalingToLong);
            }
            else if(ditherType == NoiseShaping.NO && bitDepth == 24){
                double lNoise = (((random.nextDouble() * 2)-1) * noiseLevel24);
                double rNoise = (((random.nextDouble() * 2)-1) * noiseLevel24);
                leftOutput[i] = Math.round((leftInput[i] + lNoise) * scalingToLong);
                rightOutput[i] = Math.round((rightInput[i] + rNoise) * scalingToLong);
            }
            else if(ditherType == NoiseShaping.NO && sourceBitDepth == 16 && bitDepth == 16){
                double lNoise = (((random.nextDouble() * 2)-1) * noiseLevel16);
                double rNoise = (((random.nextDouble() * 2)-1) * noiseLevel16);
                leftOutput[i] = Math.round((leftInput[i] + lNoise) * scalingToLong);
                rightOutput[i] = Math.round((rightInput[i] + rNoise) * scalingToLong);
            }
            else if(ditherType == NoiseShaping.NO && sourceBitDepth != 16 && bitDepth == 16){
                leftOutput[i] = Math.round(leftInput[i] * scalingToLong);
                rightOutput[i] = Math.round(rightInput[i] * scalingToLong);
            }
            else if(ditherType == NoiseShaping.SHAPED){
                // Shaped noise is scaled into the integer domain, e.g. 1e-5 × 32768 ≈ 0.33 of a
                // step at 16 bits.
                double lNoise = (((random.nextDouble() * 2)-1) * shapedNoiseLevel * scalingToLong);
                double rNoise = (((random.nextDouble() * 2)-1) * shapedNoiseLevel * scalingToLong);
                
                // error feedback: subtract the previous quantisation error before rounding
                double xsl = (leftInput[i] * scalingToLong)-leftError;
                double xsr = (rightInput[i] * scalingToLong)-rightError;
                // Example: scaled input 100.3, prior error 0 and noise 0.1 give round(100.4) = 100
                // and an error of -0.3, which the next sample subtracts, adding 0.3 back.
                double yl = Math.round(xsl + lNoise);
                double yr = Math.round(xsr + rNoise);
                leftError = yl - xsl;
                rightError = yr - xsr;
                leftOutput[i] = yl;
                rightOutput[i] = yr;
            }
            else{
                double lNoise = (((random.nextDouble() * 2)-1) * noiseLevelDefault);
                double rNoise = (((random.nextDouble() * 2)-1) * noiseLevelDefault);
                leftOutput[i] = Math.round((leftInput[i] + lNoise) * scalingToLong);
                rightOutput[i] = Math.round((rightInput[i] + rNoise) * scalingToLong);
            }
            // Clips to the signed range of the bit depth; at 16 bits a sample of 1.0 scales to
            // 32768 and is clipped to 32767, with -32768 as the floor.
            if(leftOutput[i] > scalingToLong - 1)
                leftOutput[i] = scalingToLong - 1;
            if(leftOutput[i] < -scalingToLong)
                leftOutput[i] = -scalingToLong;
            if(rightOutput[i] > scalingToLong - 1)
                rightOutput[i] = scalingToLong - 1;
            if(rightOutput[i] < -scalingToLong)
                rightOutput[i] = -scalingToLong;
        }
        // Values are whole numbers stored as doubles; only the first framesRead entries of each
        // array are filled on this call.
        return new AudioBlock(leftOutput, rightOutput, framesRead);
    }

    @Override
    public void prepare() {
        // Sets the bit depth that nextBlock scales and clips to.
        bitDepth = getSourceFormat().getBitDepth().getBits();
    }
}
