package app.audio;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Converts DSD blocks to PCM. The input rate picks a decimation factor of 1, 2 or 4, which shrinks
 * the output sample count.
 */
public class StreamDecoder {
    private final int dsdSampleRate;
    private final int pcmSampleRate;
    private int bitOrder;
    private final BitDepth bitDepth;
    private double[] samples;
    private double[] stageBuffer;

    private final double ditherAmplitude = Math.pow(10.0, -7.3);
    private final Random random = new Random();

    DecimationStage passthroughStage = new DecimationStage(0);
    DecimationStage decimateBy2First = new DecimationStage(1);
    DecimationStage decimateBy4First = new DecimationStage(2);
    DecimationStage decimateBy4Second = new DecimationStage(3);
    DecimationStage decimateBy2Second = new DecimationStage(4);
    DecimationStage lowpassStage = new DecimationStage(5);
    DecimationStage finalStage = new DecimationStage(6);

    /**
     * Implementation of DSD-to-PCM Conversion. This applies a multi-stage
     * filter to the incoming DSD data.
     * 
     * @param dsdSampleRate sample rate of the DSD input
     * @param pcmSampleRate sample rate of the PCM output
     * @param bitsPerSample bit depth of the DSD input
     * @param sizeInBytes   length of the sample buffer
     * @param reverse       whether the bit order is reversed
     */
    public StreamDecoder(int dsdSampleRate, int pcmSampleRate, BitDepth bitsPerSample, int sizeInBytes,
            boolean reverse) {
        this.dsdSampleRate = dsdSampleRate;
        this.pcmSampleRate = pcmSampleRate;
        bitDepth = bitsPerSample;

        if (!reverse) {
            bitOrder = 0; // Standard order
        } else {
            bitOrder = 1; // Bit reversal
        }
        if (bitsPerSample == BitDepth.BIT_1) {
            System.out.println("Bit-Stream with Bit-Order: " + bitOrder);
        } else {
            System.out.println("Byte-Stream with Bit-Order: " + bitOrder);
        }

        // This is integer division and is only printed: 2822400 / 88200 gives 32.
        System.out.println("Decimation by: " + (dsdSampleRate / pcmSampleRate));
        // Both names refer to the same buffer
        samples = stageBuffer = new double[sizeInBytes];
    }

    /**
     * Converts a block of DSD data to 24-bit PCM.
     * 
     * @param dsdBuffer Readbuffer
     * @return InterleavedData
     */
    public byte[] convertDsdToPcm(byte[] dsdBuffer) {

        int byteFrames = dsdBuffer.length;
        // One working sample per input byte, divided below by the decimation factor.
        int dsdSamples = byteFrames;

        // 2822400 is 64 × 44100; the 5644800 and 11289600 branches are its double and quadruple.
        if (dsdSampleRate == 2822400) {
            if (bitDepth == BitDepth.BIT_1) {
                passthroughStage.process(bitOrder, 0, dsdSamples, dsdBuffer,
                        stageBuffer);
                finalStage.process(0, dsdSamples, stageBuffer, samples);
            } else {
                finalStage.process(0, dsdSamples, dsdBuffer, samples);
            }
        }
        if (dsdSampleRate == 5644800) {
            if (bitDepth == BitDepth.BIT_1) {
                decimateBy2First.process(bitOrder, 1, dsdSamples, dsdBuffer, samples);
                // Takes the first stage's output as its input, in the same array.
                decimateBy2Second.process(0, 2, dsdSamples, samples, samples);
                // A 4096-byte block leaves 2048 PCM samples.
                dsdSamples /= 2;
            } else {
                decimateBy2Second.processBytes(1, 2, dsdSamples, dsdBuffer,
                        samples);
                dsdSamples /= 2;
            }
        }
        if (dsdSampleRate == 11289600) {
            if (bitDepth == BitDepth.BIT_1) {
                decimateBy4First.process(bitOrder, 2, dsdSamples, dsdBuffer, samples);
                decimateBy4Second.process(0, 4, dsdSamples, samples, samples);
                dsdSamples /= 4;
            } else {
                decimateBy4Second.processBytes(1, 4, dsdSamples, dsdBuffer,
                        samples);
                dsdSamples /= 4;
            }
        }

        // Sized exactly for the decimated count, so array() below returns only sample bytes with
        // no trailing space.
        ByteBuffer pcmByteBuffer = ByteBuffer.allocate(dsdSamples * BitDepth.BIT_24.getBytes());

        // Convert double values to integer (no dithering)
        for (int i = 0; i < dsdSamples; i++) {
            writePackedSample(BitDepth.BIT_24, pcmByteBuffer,
                    BitDepth.BIT_24.toLongRounded(samples[i]));
        }

        return pcmByteBuffer.array();
    }

    /**
     * Appends the lowest bytes of the value, as many as the bit depth holds,
     * least significant byte first.
     *
     * @param bitsPerSample Target bit depth
     * @param buffer        output buffer
     * @param value         sample value
     */
    private void writePackedSample(BitDepth bitsPerSample, ByteBuffer buffer,
            long value) {
        // ByteBuffer defaults to big-endian, so index 7 holds the lowest byte. The loop walks down
        // from it, giving little-endian output.
        ByteBuffer valueByte = ByteBuffer.allocate(Long.BYTES);
        valueByte.putLong(value);
        // With three bytes, 0x00123456 is written as 56 34 12, and higher bytes are dropped.
        for (int i = Long.BYTES - 1; i >= Long.BYTES - bitsPerSample.getBytes(); i--) {
            buffer.put(valueByte.get(i));
        }
    }
}
