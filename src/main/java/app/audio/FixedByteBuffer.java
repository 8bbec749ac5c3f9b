package app.audio;

class FixedByteBuffer {

	private final byte[] dta;
	private final int object;
	private int index;
	private int rindex;

	FixedByteBuffer(int size) {
		object = size;
		dta = new byte[size];
	}

	int write(byte[] in, int offset, int length) {
		System.arraycopy(in, offset, dta, index, length);
		index += length;
		return index;
	}

	int read(byte[] out, int offset, int length) {
		int count = Math.min(length, object - rindex);
		System.arraycopy(dta, rindex, out, offset, count);
		rindex += count;
		return count;
	}

	boolean hasRemaining() {
		return object > rindex;
	}

}
