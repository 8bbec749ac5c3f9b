/*
 * Declares reading a per-channel sample count into a range of a byte buffer.
 */
package app.audio;

public interface ChannelReader {

	public int readInto(int samplesPerChannel, byte[] buffer, int offset, int length);

}
