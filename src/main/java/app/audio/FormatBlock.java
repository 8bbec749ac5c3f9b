package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@ChunkInfo(id = "fmt ")
public class FormatBlock extends Chunk2
{

    private short audioFormat;
    private short channels;
    private int sampleRate;
    private int byteRate;
    private short blockAlign;
    private short bitsPerSample;

    public short getAudioFormat()
    {
        return audioFormat;
    }

    public short getChannels()
    {
        return channels;
    }

    public int getSampleRate()
    {
        return sampleRate;
    }

    public int getByteRate()
    {
        return byteRate;
    }

    public short getBitsPerSample()
    {
        return bitsPerSample;
    }

    @Override
    public void parseAttributes(ByteBuffer buffer)
    {
        this.audioFormat = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        this.channels = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        this.sampleRate = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        this.byteRate = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        this.blockAlign = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        this.bitsPerSample = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

}
