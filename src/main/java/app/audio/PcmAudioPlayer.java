/*
 * Plays PCM audio blocks through a Java Sound mixer line. Call configure first to build a signed
 * little-endian format and get a matching line, then startLine to open it, writeSamples for each
 * block, and close at the end; before configure every other call does nothing. writeSamples
 * converts each block from the source bit depth to the line's, and skips every second frame when
 * the line runs at a lower rate than the source.
 */
package app.audio;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class PcmAudioPlayer {
    private static final double GAIN_STEP = Math.pow(10, -0.15);

    private MetaInformation currentMeta;
    private final boolean fixedFormat;

    private AudioFormat audioFormat;
    private SourceDataLine sourceLine;
    private Mixer mixer;
    private DataLine.Info lineInfo;


    public PcmAudioPlayer(Mixer.Info javaMixerInfo) {

        this.fixedFormat = false;
        this.mixer = AudioSystem.getMixer(javaMixerInfo);
        this.sourceLine = null;
    }


    public void startLine() throws LineUnavailableException {

        // Opens only a line that exists and is not yet open, so repeated calls are harmless.
        if(sourceLine != null && !sourceLine.isOpen()) {
            sourceLine.open();
            sourceLine.start();
        }
    }


    /** Plays what the line holds to its end and closes it. */
    public void close() {
        if (sourceLine != null) {
            sourceLine.drain();
            sourceLine.close();
        }
    }

    public void writeSamples(AudioBlock block) {

        // Blocks written while no line is open are dropped.
        if (sourceLine != null && sourceLine.isOpen()) {
            //Convert the block to an array of bytes
            byte[] buffer = convertToBytes(block, audioFormat, currentMeta);
            sourceLine.write(buffer, 0, buffer.length);
        }
    }


    public void configure(MetaInformation pcmMetaData, MetaInformation fileMetaData){
        currentMeta = pcmMetaData;
        if(!fixedFormat) {
            //Let's build an AudioFormat for the current shiny audio source!
            audioFormat = new AudioFormat(
                    pcmMetaData.getSampleRate(),
                    pcmMetaData.getBitDepth().getBits(),
                    pcmMetaData.getChannelCount(),
                    true,
                    false
            );

            // At most two attempts: the requested format, then one with halved rate above 192000
            // Hz and at most 16 bits, e.g. 384000 Hz 24-bit becomes 192000 Hz 16-bit; a second
            // failure throws.
            for(int i=0; i<2; i++) {
                try {
                    lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
                    sourceLine = (SourceDataLine) mixer.getLine(lineInfo);
                    //We have a compatible line!
                    break;
                } catch (Exception ex) {
                    mixer.close();
                    if (i == 1) {
                        throw new IllegalStateException("No line for " + audioFormat, ex);
                    }
                    //Let's try again with reduced sample-rate and bitrate!
                    audioFormat = new AudioFormat(
                            pcmMetaData.getSampleRate() > 192000 ? pcmMetaData.getSampleRate()/2 :
                                    pcmMetaData.getSampleRate(),
                            (pcmMetaData.getBitDepth().getBits() > BitDepth.BIT_16.getBits() ?
                                    BitDepth.BIT_16.getBits() : pcmMetaData.getBitDepth().getBits()),
                            pcmMetaData.getChannelCount(),
                            true,
                            false
                    );
                }
            }
        }
    }



    private byte[] convertToBytes(AudioBlock block,AudioFormat audioFormat, MetaInformation metaInformation) {
        BitDepth bits = BitDepth.fromBits(audioFormat.getSampleSizeInBits());
        // Drop is 2 when the line runs below the source rate after the fallback, so only even
        // frames are written.
        int drop = metaInformation.getSampleRate() > audioFormat.getSampleRate() ? 2 : 1;
        // Rounds the kept frame count up and makes room for two channels, e.g. 5 frames, drop 2,
        // 16-bit: (5+1)/2*2*2 = 12 bytes.
        ByteBuffer buffer = ByteBuffer.allocate((block.getFrameCount() + drop - 1) / drop * 2 * bits.getBytes());
        for (int i=0; i<block.getFrameCount(); i+=drop) {
            double left = metaInformation.getBitDepth().toNormalized(block.getLeft()[i]);
            double right = metaInformation.getBitDepth().toNormalized(block.getRight()[i]);
            writeSample(bits, buffer, bits.fromNormalized(left));
            writeSample(bits, buffer, bits.fromNormalized(right));
        }
        return buffer.array();
    }

    public void writeSample(BitDepth bitsPerSample, ByteBuffer buffer, double value) {
        ByteBuffer valueByte = ByteBuffer.allocate(8);
        valueByte.putLong((long) value);

        // Copies the lowest bytes of the big-endian long from last to first, giving little-endian
        // output, e.g. 16-bit 0x1234 writes 0x34 then 0x12.
        for (int i = 7; i >= 8 - bitsPerSample.getBytes(); i--)
            buffer.put(valueByte.get(i));
    }

}
