package app.audio;

@ChunkMarker
@ChunkId(value = "PROP")
public class PropChunk extends DsdiffChunk implements Finishable {

    private String chunkId2;

    public PropChunk() {
        super();
    }

    @Override
    public long getSize() {
        return 4 + super.getSize();
    }

    @Override
    public long getDataSize() {
        return super.getDataSize() - 4;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        chunkId2 = "";
        super.read(chunkReader);
        byte[] propTypeArray = chunkReader.readBuffer(4).array();
        for (byte b : propTypeArray) {
            chunkId2 += (char) b;
        }
        setDataOffset(chunkReader.getPosition());
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        valid &= chunkId2.equals("SND ");
        return valid;
    }

}
