/*
 * Reads a chunk header made of a four-byte identifier and an eight-byte size, recording where the
 * header and its data begin. Call read before the getters; isValid then tells whether the header
 * looked sane.
 */
package app.audio;

/**
 * Simulates a chunk header parser, extracting four char chunk
 * identifier and size of the box
 */
public class DsdiffChunk implements ChunkDescriptor {

    private String chunkId;
    private long size;
    private long chunkOffset;
    private long dataOffset;

    @Override
    public String getName() {
        return chunkId;
    }

    public long getDataSize() {
        return size;
    }

    @Override
    public long getSize() {
        // Adds the 12 header bytes to the data size, e.g. data size 100 gives 112.
        return 8 + 4 + getDataSize();
    }

    @Override
    public long getOffset() {
        return chunkOffset;
    }

    @Override
    public long getDataLength() {
        return size;
    }


    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        // Clears earlier results first, so a read that throws midway leaves isValid false.
        chunkId = "";
        size = -1;
        chunkOffset = -1;
        dataOffset = -1;
        setChunkOffset(chunkReader.getPosition());
        byte[] idArray = chunkReader.readBuffer(4).array();
        for (byte b : idArray) {
            chunkId += (char)b;
        }
        size = chunkReader.readBuffer(8).getLong();
        dataOffset = chunkReader.getPosition();
    }

    @Override
    public boolean isValid() {
        boolean valid = true;
        valid &= chunkId != null && chunkId.length() == 4;
        valid &= size > 0;
        valid &= chunkOffset >= 0;
        // Data must start at least 12 bytes into the stream, past one full header.
        valid &= dataOffset >= 12; //todo: size is fixed to 4 char and 8 byte long, would better calc at runtime
        return valid;
    }


    public long getDataOffset() {
        return dataOffset;
    }

    protected void setDataOffset(long dataOffset) {
        this.dataOffset = dataOffset;
    }

    protected void setChunkOffset(long chunkOffset) {
        this.chunkOffset = chunkOffset;
    }

}
