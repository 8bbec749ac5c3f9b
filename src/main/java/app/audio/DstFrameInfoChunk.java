/*
 * Reads a DSDIFF "FRTE" chunk nested in a "DST " chunk. After the parent header it takes a 4-byte
 * frame count and a 2-byte frame rate, then records the reader position as the data offset.
 */
package app.audio;

@ChunkId(value = "FRTE")
@ParentChunkId(value = "DST ")
public class DstFrameInfoChunk extends DsdiffChunk {

    private long frameCount;
    private int frameRate;

    public long getFrameCount() {
        return this.frameCount;
    }

    public int getFrameRate() {
        return this.frameRate;
    }    @Override
    public long getSize() {
        // The 6 extra bytes are the 4-byte frame count plus the 2-byte frame rate.
        return 6L + super.getSize();
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }    @Override
    public void read(ChunkReader reader) throws ChunkException {
        // Both fields are reset to -1 first, so a read that throws part-way leaves -1 instead of
        // stale values.
        frameCount = -1;
        frameRate = -1;
        super.read(reader);
        frameCount = reader.readBuffer(4).getInt();
        // getShort is signed, so a stored rate above 32767 comes back negative.
        frameRate = reader.readBuffer(2).getShort();
        this.setDataOffset(reader.getPosition());
    }
}
