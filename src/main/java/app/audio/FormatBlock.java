/*
 * Parses the RIFF "fmt " sub-chunk that describes a WAVE stream's sample layout. parseAttributes()
 * must run before the getters return anything but zero. For WAVE_FORMAT_EXTENSIBLE it also keeps
 * the sub format code that getFormatCode() reports.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SubChunk(id = "fmt ")
public class FormatBlock extends RiffChunk
{

    private short audioFormat;
    private short channels;
    private int sampleRate;
    private int byteRate;
    private short blockAlign;
    private short bitsPerSample;
    private short subFormat;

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

    public short getBlockAlign()
    {
        return blockAlign;
    }

    /** The sample format code, taken from the sub format of WAVE_FORMAT_EXTENSIBLE. */
    public int getFormatCode()
    {
        return audioFormat == (short) 0xFFFE ? subFormat : audioFormat;
    }

    public short getBitsPerSample()
    {
        return bitsPerSample;
    }

    @Override
    public void parseAttributes(ByteBuffer buffer)
    {
        // Fields are read little-endian in their on-disk order; the byte order set here stays on
        // the buffer for the later reads.
        this.audioFormat = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        this.channels = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        this.sampleRate = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        this.byteRate = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        this.blockAlign = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        this.bitsPerSample = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();
        // An extensible chunk with fewer than 10 bytes left leaves subFormat at 0. Otherwise
        // cbSize, valid bits per sample and the channel mask (2 + 2 + 4 bytes) are skipped to
        // reach the first two bytes of the SubFormat GUID.
        if (audioFormat == (short) 0xFFFE && buffer.remaining() >= 10) {
            buffer.position(buffer.position() + 8);
            this.subFormat = buffer.getShort();
        }
    }

}
