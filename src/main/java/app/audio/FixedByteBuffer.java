/*
 * A single-pass byte buffer with separate write and read positions and no wrap-around. Once
 * capacity bytes have been written, further writes copy nothing. Reads return at most the bytes
 * written but not yet read.
 */
package app.audio;

class FixedByteBuffer {

	private final byte[] data;
	private final int capacity;
	private int writeIndex;
	private int readIndex;

	FixedByteBuffer(int size) {
		capacity = size;
		data = new byte[size];
	}

	int write(byte[] in, int offset, int length) {
		int count = Math.min(length, capacity - writeIndex);
		System.arraycopy(in, offset, data, writeIndex, count);
		writeIndex += count;
		// Returns the total bytes written so far, not the count copied by this call.
		return writeIndex;
	}

	int read(byte[] out, int offset, int length) {
		int count = Math.min(length, writeIndex - readIndex);
		System.arraycopy(data, readIndex, out, offset, count);
		readIndex += count;
		// Returns 0 when nothing is unread.
		return count;
	}

	boolean hasRemaining() {
		return writeIndex > readIndex;
	}

}
