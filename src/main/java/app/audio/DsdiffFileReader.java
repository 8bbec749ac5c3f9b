/*
 * Parses a DSDIFF file as a tree of chunks: it names the chunk classes it can build, picks where
 * each following chunk starts, and decides when the whole parse counts as valid.
 */
package app.audio;

/** Parses DSDIFF files. */
public class DsdiffFileReader extends ChunkParser<DsdFormChunk, DsdiffChunk> {

    public DsdiffFileReader() {
        super(DsdFormChunk.class, DsdFormChunk.class, PropChunk.class, SampleRateChunk.class, DsdiffChannelsChunk.class,
                CompressionType.class, DsdiffDsdDataChunk.class, DstCompressedChunk.class, DstFrameInfoChunk.class);
    }

    @Override
    protected DsdiffChunk createHeader() {
        return new DsdiffChunk();
    }

    @Override
    protected long nextChunk(DsdiffChunk chunk) {
        // the form, the property chunk and the DST chunk hold further chunks
        if (chunk instanceof ChunkContainer || chunk instanceof DsdiffDstDataChunk) {
            // A container's body is entered at its data offset rather than skipped, so its child
            // chunks are read next.
            return chunk.getDataOffset();
        }
        // A chunk header is 12 bytes and odd data sizes get one pad byte, so a chunk at offset 100
        // with 5 data bytes is followed by one at 118.
        return chunk.getOffset() + 12 + chunk.getDataSize() + (chunk.getDataSize() & 1);
    }

    @Override
    public boolean isValid() {
        // Audio needs either a plain DSD data chunk or a DST chunk.
        return super.isValid() && getChunk(SampleRateChunk.class) != null && getChunk(DsdiffChannelsChunk.class) != null
                && getChunk(CompressionType.class) != null
                && (getChunk(DsdiffDsdDataChunk.class) != null || getChunk(DsdiffDstDataChunk.class) != null);
    }
}
