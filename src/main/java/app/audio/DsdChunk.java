/*
 * Reads the "DSD " chunk. After the base chunk fields come two 8-byte values, read through
 * readReversedBuffer, which fill the total size and the metadata offset. Its condition check
 * always passes.
 */
package app.audio;

@ChunkMarker
@ChunkId(value = "DSD ")
public class DsdChunk extends ChunkBase implements ConditionCheck {
    private long totalSize;
    private long metadataOffset;
    @Override
    public boolean hasMetadata() {
        return super.hasMetadata();
    }

    @Override
    public boolean isSatisfied() {
        return true;
    }

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        // If super.read throws, totalSize stays at -1.
        totalSize = -1;
        metadataOffset = 0;
        super.read(chunkReader);
        totalSize = chunkReader.readReversedBuffer(8).getLong();
        metadataOffset = chunkReader.readReversedBuffer(8).getLong();
    }
}
