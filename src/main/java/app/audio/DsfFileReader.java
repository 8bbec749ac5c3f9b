/*
 * Parses a DSF file as a flat run of chunks, valid only once both its fmt and data chunks were
 * found.
 */
package app.audio;

/** Parses DSF files. */
public class DsfFileReader extends ChunkParser<DsdChunk, ChunkBase> {

    public DsfFileReader() {
        super(DsdChunk.class, DsdChunk.class, DsfFmtChunk.class, DataChunk.class);
    }

    @Override
    protected ChunkBase createHeader() {
        return new ChunkBase();
    }

    @Override
    protected long nextChunk(ChunkBase chunk) {
        // The next chunk is taken to start at offset plus size, so the size read must include the
        // chunk's own header.
        return chunk.getOffset() + chunk.getSize();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getChunk(DsfFmtChunk.class) != null && getChunk(DataChunk.class) != null;
    }
}
