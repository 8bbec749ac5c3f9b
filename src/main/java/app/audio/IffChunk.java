/*
 * Abstract chunk base that keeps only a settable data offset, defaulting to zero.
 */
package app.audio;

public abstract class IffChunk implements Chunk {

    private long dataOffset;


    public long getDataOffset() {
        return dataOffset;
    }


    public void setDataOffset(long dataOffset) {
        this.dataOffset = dataOffset;
    }
}
