/*
 * Fixed, unencoded metadata built from sample size, channel count, sample rate and a duration in
 * seconds. Byte rate and track size are derived from these, while name, data offset, extension and
 * extra data are constants.
 */
package app.audio;

import java.nio.ByteBuffer;

class SimpleAudioFormat implements MetaInformation {

    private final BitDepth bitDepth;
    private final int channels;
    private final int sampleRate;
    private final double duration;

    public SimpleAudioFormat(int sampleSize, int channels, int sampleRate, double trackDuration) {
        this.bitDepth = BitDepth.fromBits(sampleSize);
        this.channels = channels;
        this.sampleRate = sampleRate;
        duration = trackDuration;
    } 
    
    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public BitDepth getBitDepth() {
        return bitDepth;
    }

    @Override
    public int getByteRate() {
        // 2 channels of 16-bit samples (2 bytes) at 44100 Hz give 176400 bytes per second.
        return getChannelCount() * getBitDepth().getBytes() * getSampleRate();
    }

    @Override
    public int getChannelCount() {
        return channels;
    }

    @Override
    public SampleEncoding getFormat() {
        return SampleEncoding.NONE;
    }

    @Override
    public int getTrackLength() {
        // Truncates toward zero: 3.7 seconds becomes 3.
        return (int) duration;
    }

    @Override
    public long getTrackSize() {
        // Uses the unrounded duration: 3.5 s at 176400 bytes per second gives 617400 bytes.
        return (long) (duration * getByteRate());
    }

    @Override
    public String getTrackName() {
        return "No Name";
    }

    @Override
    public int getAudioDataOffset() {
        return 0;
    }

    @Override
    public FileExtension getAudioExtension() {
        return FileExtension.AAC;
    }

    public ByteBuffer getEmptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    @Override
    public Object getAdditionalMetaData() {
        return getEmptyBuffer();
    }

}
