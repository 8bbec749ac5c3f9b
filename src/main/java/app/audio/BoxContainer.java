package app.audio;

/**
 * A box container is a FormatProvider made up of boxes.
 */
public interface BoxContainer extends FormatProvider {

	AudioBlock getBox(int index);
}
