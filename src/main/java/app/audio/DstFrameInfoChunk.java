package app.audio;

@ChunkId(value = "FRTE")
@ParentChunkId(value = "DST ")
public class DstFrameInfoChunk extends DsdiffChunk {

    private long duration;
    private int rate;

    public long getDuration() {
        return this.duration;
    }

    public int getRate() {
        return this.rate;
    }    @Override
    public long getSize() {
        return 6L + super.getSize();
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }    @Override
    public void read(ChunkReader reader) throws ChunkException {
        duration = -1;
        rate = -1;
        super.read(reader);
        duration = reader.readBuffer(4).getInt();
        rate = reader.readBuffer(2).getShort();
        this.setDataOffset(reader.getPosition());
    }
}
