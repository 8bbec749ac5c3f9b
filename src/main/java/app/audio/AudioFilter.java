package app.audio;

/**
 * A stage of a processing chain: it pulls blocks from the stage before it,
 * which is another stage or a source, and gives its own.
 */
public abstract class AudioFilter implements Resettable, FormatProvider {

    private FormatProvider source;

    /** Produces the next block; an {@link EmptyAudioBlock} at the end of the stream. */
    public abstract AudioBlock nextBlock();

    public void setSource(FormatProvider source) {
        this.source = source;
    }

    protected AudioBlock readSourceBlock(int frames) {
        // A stage is pulled whole and frames is ignored; only a BlockSource gets the frame count.
        if (source instanceof AudioFilter) {
            return ((AudioFilter) source).nextBlock();
        }
        return ((BlockSource) source).getBlock(frames);
    }

    protected MetaInformation getSourceFormat() {
        // Throws NullPointerException before setSource has been called.
        return source.getFormat();
    }

    /** The format of the blocks this stage gives, the one of its source. */
    @Override
    public MetaInformation getFormat() {
        return getSourceFormat();
    }

    /** One-time set-up once the chain is linked. */
    public void prepare() {
    }

    @Override
    public void reset() {
    }
}
