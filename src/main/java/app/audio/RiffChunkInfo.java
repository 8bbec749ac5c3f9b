/*
 * Reads audio format details of a WAV file from the header and body of its RIFF chunk. Byte counts
 * come from the body, format values from the header.
 */
package app.audio;

import java.nio.ByteBuffer;

public class RiffChunkInfo implements MetaInformation {

    private final RiffWaveChunk riffChunk;
    
    public RiffChunkInfo(RiffWaveChunk chunk) {
        riffChunk = chunk;
    }

    @Override
    public int getSampleRate() {
        return riffChunk.getHeader().getSampleRate();
    }

    @Override
    public int getByteRate() {
        return riffChunk.getHeader().getByteRate();
    }

    @Override
    public int getChannelCount() {
        return riffChunk.getHeader().getChannels();
    }

    @Override
    public BitDepth getBitDepth() {
        return BitDepth.fromBits(riffChunk.getHeader().getBitsPerSample());
    }

    public int getBlockAlign() {
        return riffChunk.getHeader().getBlockAlign();
    }

    public int getFormatTag() {
        return riffChunk.getHeader().getAudioFormat();
    }

    @Override
    public SampleEncoding getFormat() {
        // Code 1 gives integer samples, code 3 float, and any other code NONE.
        switch (riffChunk.getHeader().getFormatCode()){
            case 1: return SampleEncoding.INT;
            case 3: return SampleEncoding.FLOAT;
        }
        
        return SampleEncoding.NONE;
    }

    public int getFrameCount() {
        // Data bytes divided by block align. For example, 400000 bytes with an align of 4 give
        // 100000 frames. An align of zero throws ArithmeticException.
        return (int) (riffChunk.getBody().getDataSize()/getBlockAlign());
    }

    @Override
    public long getTrackSize() {
        return riffChunk.getBody().getDataSize();
    }
    
    @Override
    public String getTrackName() {
        return "No name";
    }

    @Override
    public int getTrackLength() {
        // Whole seconds, truncated. For example, 10584000 bytes at 176400 bytes per second give
        // 60. A byte rate of zero throws ArithmeticException.
        return (int) (getTrackSize() / getByteRate());
    }

    @Override
    public int getAudioDataOffset() {
        return (int) riffChunk.getBody().getDataOffset();
    }

    @Override
    public FileExtension getAudioExtension() {
        return FileExtension.WAV;
    }
    
    /**
     * A new empty buffer on each call.
     */
    public ByteBuffer getEmptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    @Override
    public Object getAdditionalMetaData() {
        return getEmptyBuffer();
    }
}
