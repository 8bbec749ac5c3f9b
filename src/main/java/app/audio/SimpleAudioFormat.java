package app.audio;

import java.nio.ByteBuffer;

class SimpleAudioFormat implements AudioFormat2 {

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
    public int getBitRate() {
        return getChannels() * getBitDepth().getBytes() * getSampleRate();
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public AudioFormat3 getEmphasis() {
        return AudioFormat3.NONE;
    }

    @Override
    public int getDurationSeconds() {
        return (int) duration;
    }

    @Override
    public long getDataLength() {
        return (long) (duration * getBitRate());
    }

    @Override
    public String getName() {
        return "No Name";
    }

    @Override
    public int getStartOffset() {
        return 0;
    }

    @Override
    public AudioCodec getCodec() {
        return AudioCodec.AAC;
    }

    public ByteBuffer getEmptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    @Override
    public Object getExtraData() {
        return getEmptyBuffer();
    }

}
