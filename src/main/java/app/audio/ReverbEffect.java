package app.audio;

// Stereo reverb: allpass diffusion, a filtered and delayed side signal,
// chained stereo filter stages, stereo width control and an output limiter.

public class ReverbEffect extends AudioFilter {
    private int sampleRate = 44100;
    private final int blockSize = 1024; // number of samples per direct-call
    /**
     * Each delay line holds bufferLength + 1 = 30721 samples, about 0.697 s at 44100 Hz;
     * readDelayLine wraps only once, so no delay may exceed that.
     */
    private final int bufferLength = 30720;

    private double[] inputLeft = new double[blockSize];
    private double[] inputRight = new double[blockSize];

    private final double[][] delayLines = new double[32][bufferLength+1];
    private final int writePositions[] = new int[32];
    /**
     * Start of the latest block written to each line; reads measure their delay back from this
     * position.
     */
    private final int[] blockStarts = new int[32];

    private final double[] tempBuf = new double[blockSize]; // temp. work buffer
    private final double[] bufA = new double[blockSize]; // temp. work buffer
    private final double[] bufB = new double[blockSize]; // temp. work buffer
    private final double[] bufC = new double[blockSize]; // temp. work buffer
    private final double[] bufD = new double[blockSize]; // temp. work buffer
    private final double[] bufE = new double[blockSize]; // temp. work buffer
    private final double[] bufF = new double[blockSize]; // temp. work buffer
    private final double[] bufG = new double[blockSize]; // temp. work buffer
    private final double[] bufH = new double[blockSize]; // temp. work buffer
    private final double[] diffBuf = new double[blockSize]; // temp. work buffer

    private final double[] outLeft = new double[blockSize]; // target sample buffer
    private final double[] outRight = new double[blockSize]; // target sample buffer

    // Configuration. Can be changed in realtime
    private boolean bypass;
    private boolean transcoding = false;
    private double stereoWidth;
    private double strength;

    // Management of the hard global (Stereo) limitter
    private double limiterRelease = 0;
    private double limiterGain = 1.0;
    private double volumeGain = 1.0;
    private double peakLevel = 1.0;

    private BiquadEqualizer network;

    public ReverbEffect(double targetSampleRate) {
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    /**
     * Width 100 gives 0.5, which leaves both channels unchanged; 0 gives 0.0, which sums both
     * channels to mono.
     */
    public void setStereoWidth(int stageWidth) {
        // adjust the stage width
        stereoWidth = stageWidth / 200.0;
    }

    public void setStrength(int strength) {
        this.strength = strength / 100.0;
    }

    /**
     * Decibels to linear gain, e.g. -6 dB gives about 0.501.
     */
    public void setVolumeDb(double volumedB) {
        volumeGain = Math.pow(10.0, volumedB / 20.0);
    }

    public void setTranscoding(boolean transcoding) { this.transcoding = transcoding; }

    /**
     * peakLevel starts at 1.0 and never decreases, so the factor is at most 1; a peak of 1.25
     * gives 0.8.
     */
    public double getScalingFactor() {
        double scalingFactor;
        // scale down if the measured peak exceeded 1.0
        if (peakLevel > 1) {
            scalingFactor = 1.0 / peakLevel;
        } else {
            scalingFactor = 1.0;
        }
        return scalingFactor;
    }

    // add samples to the end of the delay line
    private void writeDelayLine(int delayN, int samples, double[] input) {

        blockStarts[delayN] = writePositions[delayN];

        for (int i = 0; i < samples; i++) {
            delayLines[delayN][writePositions[delayN]] = input[i];
            writePositions[delayN]++;
            // Wraps after index bufferLength because each line has bufferLength + 1 entries.
            if (writePositions[delayN] > bufferLength) writePositions[delayN] = 0;
        }
    }

    // read samples from delay line, calculate according to delay/position
    private void readDelayLine(int delayN, double time, int samples, double[] output) {
        // calculate position first sample
        int dn1 = (int) Math.round(time * sampleRate);
        // Delay in samples back from the block start; 0.015 s at 44100 Hz rounds 661.5 up to 662.
        int dn = blockStarts[delayN] - dn1;
        if (dn < 0) {
            dn += bufferLength + 1;
        }
        // read samples starting at position dn
        for (int i = 0; i < samples; i++) {
            output[i] = delayLines[delayN][dn];
            ++dn;
            if (dn > bufferLength) dn = 0;
        }
    }

    /**
     * Allpass stage: the read comes before this block's write, so its delay is measured from the
     * previous block written to that line; tempBuf is shared by all stages.
     */
    private void allpassStage(int fNumber, int sign, double gain, double delayP, int samples,
        double[] input, double[] output) {

        // Left stages use sign -1 and right stages +1, so the two channels diffuse with opposite
        // polarity.
        double g = sign * gain;
        readDelayLine(10+fNumber, delayP, samples, output);

        for (int i = 0; i < samples; i++) {
            tempBuf[i] = input[i] - (g * output[i]);
        }

        writeDelayLine(10+fNumber, samples, tempBuf);

        for (int i = 0; i < samples; i++) {
            output[i] += g * tempBuf[i];
        }
    }

    // main stereo effect
    @Override
    public AudioBlock nextBlock() {
        final double poutL = 0.08;
        final double poutR = 0.08;
        double atten = 1;

        // An empty block is passed through untouched, with no processing.
        AudioBlock block = readSourceBlock(blockSize);

        if (block instanceof EmptyAudioBlock) {
            return block;
        }

        //Prepare block read
        inputLeft = block.getLeft();
        inputRight = block.getRight();
        int framesRead = block.getFrameCount();

        // bypass: only apply the volume and the output scaling
        if (bypass) {
            for (int i = 0; i < framesRead; i++) {
                // Bypass applies the same 0.55 mix factor as the wet path but skips the limiter
                // and the peak measurement.
                outLeft[i] = inputLeft[i] * volumeGain * 0.55;
                outRight[i] = inputRight[i] * volumeGain * 0.55;
            }
            // The same outLeft and outRight arrays are passed on every call.
            return new AudioBlock(outLeft, outRight, framesRead);
        }

        // allpass filters for input diffusion.
        allpassStage(6,-1,0.2,0.006, framesRead,  inputLeft, bufA);
        allpassStage(7, 1,0.2,0.009, framesRead, inputRight, bufB);
        allpassStage(4,-1,0.2,0.013, framesRead,  bufA, bufC);
        allpassStage(5, 1,0.2,0.011, framesRead, bufB, bufD);
        allpassStage(2,-1,0.15,0.018, framesRead, bufC, bufA);
        allpassStage(3, 1,0.15,0.015, framesRead, bufD, bufB);
        allpassStage(0,-1,0.1,0.02, framesRead, bufA, bufE);
        allpassStage(1, 1,0.1,0.023, framesRead, bufB, bufF);
        // now bufE & bufF hold the diffused signal

        // subtract right from left channel
        for(int i=0; i < framesRead; i++) {
            diffBuf[i] = inputLeft[i] - inputRight[i];
        }
        // Written before the 15 ms read, so the delay is measured from this block's start.
        writeDelayLine(1, framesRead, diffBuf);

        // get the difference signal delayed by 15 ms
        readDelayLine(1, 0.015, framesRead, diffBuf);

        // 4 filters in series on the delayed difference signal
        network.process(10, framesRead, diffBuf, bufA);
        network.process(11, framesRead, bufA, bufC);
        network.process(12, framesRead, bufC, bufA);
        network.process(13, framesRead, bufA, diffBuf);

        // merge again
        for(int i=0; i < framesRead; i++) {
            outLeft[i] = inputLeft[i] + strength * diffBuf[i];
            outRight[i] = inputRight[i] - strength * diffBuf[i];
        }
        writeDelayLine(2, framesRead, outLeft);
        writeDelayLine(3, framesRead, outRight);

        // 0.00028 s at 44100 Hz is round(12.348) = 12 samples.
        readDelayLine(2, 0.00028, framesRead, bufA);
        readDelayLine(3, 0.00028, framesRead, bufB);

        // four stereo filter stages in series
        network.process(0, framesRead, bufA, bufB, bufC, bufD);
        network.process(1, framesRead, bufC, bufD, bufA, bufB);
        network.process(2, framesRead, bufA, bufB, bufC, bufD);
        network.process(3, framesRead, bufC, bufD, bufA, bufB);

        // fifth stereo filter stage into bufG/bufH
        network.process(4, framesRead, bufA, bufB, bufG, bufH);

        // cross-mix the filtered signal into the output
        for (int i=0; i < framesRead; i++) {
            // Crossed on purpose: the right-path result bufH goes to the left and bufG to the
            // right.
            outLeft[i] += bufH[i] * 0.8;
            outRight[i] += bufG[i] * 0.8;
        }

        // echo stage: filter the output and store it in delay lines 4 and 5
        network.process(19, framesRead, outLeft, outRight, bufA, bufB);
        network.process(22, framesRead, bufA, bufB, outLeft, outRight);
        network.process(6, framesRead, outLeft, outRight, bufA, bufB);
        network.process(7, framesRead, bufA, bufB, bufC, bufD);
        writeDelayLine(4, framesRead, bufC);
        writeDelayLine(5, framesRead, bufD);

        // At 44100 Hz these are 2205 and 3528 samples, well within a line.
        readDelayLine(4, 0.05, framesRead, bufA);
        readDelayLine(5, 0.08, framesRead, bufB);

        // Stereo walls
        for (int i=0; i < framesRead; i++) {
            outLeft[i] = (outLeft[i] + poutL * bufA[i] + poutL * bufE[i]) * 0.55;
            outRight[i] = (outRight[i] + poutR * bufB[i] + poutR * bufF[i]) * 0.55;
        }

        // apply stereo width
        double side;
        double mid;

        // With width w, left = (1 - w)(L + R) + w(L - R).
        for(int i=0; i < framesRead; i++) {
            side = outLeft[i] - outRight[i];
            mid = outLeft[i] + outRight[i];
            mid = (1.0-stereoWidth) * mid;
            side = (stereoWidth * side);

            outLeft[i] = mid + side;
            outRight[i] =  mid - side;
        }

        // Preserve the Plugin owner from blowing up his speakers
        if (!transcoding) {
            // Limiter for Peak measurement
            for (int i = 0; i < framesRead; i++) {
                double waveABS = Math.abs(outLeft[i]);
                if (waveABS < Math.abs(outRight[i])) {
                    waveABS = Math.abs(outRight[i]);
                }

                // limit peaks to 0.989 (about -0.1 dB)
                if (waveABS > 0.989) {
                    // Gain only drops here, to the lowest ratio seen; the release step recovers it
                    // to 0.989 over 0.1 * sampleRate samples.
                    double tmp = 0.989 / waveABS;
                    if (tmp < limiterGain) {
                        limiterGain = tmp;
                        // A peak of 1.2 gives gain 0.824 and a step of about 3.74e-5 per sample,
                        // 4410 samples at 44100 Hz.
                        limiterRelease = (0.989 - limiterGain) / (0.1 * sampleRate);
                    }

                }
                // volumeGain is applied after the peak check, so a positive dB setting can push
                // output past 0.989.
                outLeft[i] = outLeft[i] * limiterGain * volumeGain;
                outRight[i] = outRight[i] * limiterGain * volumeGain;

                //recover from last limiting
                if (limiterGain < 0.989) {
                    limiterGain += limiterRelease;
                    if (limiterGain > 0.989) {
                        limiterGain = 0.989;
                    }
                }
            }
        }

        // measure the maximum Peak
        for (int i = 0; i < framesRead; i++) {
            double left = Math.abs(outLeft[i]);
            double right = Math.abs(outRight[i]);

            if (peakLevel < left) {
                peakLevel = left;
            }
            if (peakLevel < right) {
                peakLevel = right;
            }
        }

        return new AudioBlock(outLeft, outRight, framesRead);
    }

    @Override
    public void prepare() {
        // Must run before nextBlock: it creates network and sets the rate used to convert every
        // delay time to samples.
        sampleRate = getSourceFormat().getSampleRate();
        network = new BiquadEqualizer(sampleRate);
    }
}
