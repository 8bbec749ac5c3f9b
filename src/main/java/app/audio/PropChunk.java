/*
 * Models the PROP chunk, which starts with a 4-byte property type after the common header and
 * holds nested property chunks. Sizes count those 4 bytes, and the chunk is valid only when the
 * type reads "SND ".
 */
package app.audio;

@ChunkMarker
@ChunkId(value = "PROP")
public class PropChunk extends DsdiffChunk implements ChunkContainer {

    private String propType;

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
    public boolean holdsChunks() {
        return true;
    }

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        propType = "";
        super.read(chunkReader);
        byte[] propTypeArray = chunkReader.readBuffer(4).array();
        for (byte b : propTypeArray) {
            propType += (char) b;
        }
        // Nested chunks begin after the 4-byte type, so the offset is recorded only after it is
        // read.
        setDataOffset(chunkReader.getPosition());
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        valid &= propType.equals("SND ");
        return valid;
    }

}
