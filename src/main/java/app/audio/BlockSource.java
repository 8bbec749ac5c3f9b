package app.audio;

/**
 * A block source is a FormatProvider that gives blocks.
 */
public interface BlockSource extends FormatProvider {

	AudioBlock getBlock(int frames);
}
