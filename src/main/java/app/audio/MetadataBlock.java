/*
 * Base for FLAC metadata blocks: holds whether the block is the last one and its length.
 */
package app.audio;

/** A FLAC metadata block. */
public abstract class MetadataBlock {
    protected final boolean isLast;
    protected final int length;

    protected MetadataBlock(boolean isLast, int length) {
        this.isLast = isLast;
        this.length = length;
    }
}
