/*
 * Models the outer FRM8 container chunk, which carries a 4-byte form type after the common header
 * and holds the other chunks. Size accounting adds those 4 bytes, and the chunk is valid only when
 * the form type reads "DSD ".
 */
package app.audio;

@ChunkMarker
@ChunkId(value = "FRM8")
public class DsdFormChunk extends DsdiffChunk implements ChunkContainer {

    private String formType;

    public DsdFormChunk() {
        super();
    }

    @Override
    public boolean holdsChunks() {
        return true;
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
    public void read(ChunkReader chunkReader) throws ChunkException {
        formType = "";
        super.read(chunkReader);
        byte[] formTypeArray = chunkReader.readBuffer(4).array();
        for (byte b : formTypeArray) {
            formType += (char) b;
        }

        // Nested chunks start after the form type, so the data offset is taken only once those 4
        // bytes are consumed.
        setDataOffset(chunkReader.getPosition());
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        valid &= formType.equals("DSD ");
        return valid;
    }

}
