package app.audio;

import java.nio.ByteBuffer;

public class RiffChunkInfo implements AudioFormat2 {

    private final ChunkWithId riffChunk;
    
    public RiffChunkInfo(ChunkWithId chunk) {
        riffChunk = chunk;
    }

    @Override
    public int getChannels() {
        return riffChunk.getHeader().getChannels();
    }

    @Override
    public BitDepth getBitDepth() {
        return BitDepth.fromBits(riffChunk.getHeader().getBitsPerSample());
    }

    @Override
    public int getBlockAlign() {
        return riffChunk.getHeader().getBlockAlign();
    }

    @Override
    public int getFormatTag() {
        return riffChunk.getHeader().getFormatTag();
    }

    @Override
    public AudioFormat3 getSampleType() {
        switch (riffChunk.getHeader().getFormatCode()){
            case 1: return AudioFormat3.INT;
            case 3: return AudioFormat3.FLOAT;
        }
        
        return AudioFormat3.NONE;
    }

    @Override
    public int getFrameCount() {
        return (int) (riffChunk.getBody().getDataLength()/getBlockAlign());
    }

    @Override
    public long getDataLength() {
        return riffChunk.getBody().getDataLength();
    }
    
    @Override
    public String getName() {
        return "No name";
    }

    @Override
    public int getDuration() {
        return (int) riffChunk.getBody().getDuration();
    }

    @Override
    public AudioCodec getFileFormat() {
        return AudioCodec.WAV;
    }
    
    public ByteBuffer getEmptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    @Override
    public Object getData() {
        return getEmptyBuffer();
    }
}
