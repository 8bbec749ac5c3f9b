package app.audio;

/** The DSF "data" chunk. */
@ChunkId(value = "data")
public class DataChunk extends ChunkBase {

    /**
     * The length of the DSD payload that follows the chunk header.
     */
    public long getDataSize() {
        return getDataLength();
    }
}
