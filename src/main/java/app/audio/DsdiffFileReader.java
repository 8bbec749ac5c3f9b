package app.audio;

/** Parses DSDIFF files. */
public class DsdiffFileReader extends AudioFileDecoder<DsdFormChunk, ChunkHeader3> {

    public DsdiffFileReader() {
        super(DsdFormChunk.class, DsdFormChunk.class, PropChunk.class, SampleRateChunk.class, DsdiffChannelsChunk.class,
                CompressionType.class, DsdiffDsdDataChunk.class, DstCompressedChunk.class, ChunkHeader.class);
    }

    @Override
    protected ChunkHeader3 createHeader() {
        return new ChunkHeader3();
    }

    @Override
    protected long nextChunk(ChunkHeader3 chunk) {
        // the form, the property chunk and the DST chunk hold further chunks
        if (chunk instanceof Finishable || chunk instanceof DsdiffDstDataChunk) {
            return chunk.getDataOffset();
        }
        return chunk.getOffset() + 12 + chunk.getSize2() + (chunk.getSize2() & 1);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getChunk(SampleRateChunk.class) != null && getChunk(DsdiffChannelsChunk.class) != null
                && getChunk(CompressionType.class) != null
                && (getChunk(DsdiffDsdDataChunk.class) != null || getChunk(DsdiffDstDataChunk.class) != null);
    }
}
