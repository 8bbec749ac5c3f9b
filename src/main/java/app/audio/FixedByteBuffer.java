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
		int count = Math.min(length, object - index);
		System.arraycopy(in, offset, dta, index, count);
		index += count;
		return index;
	}

	int read(byte[] out, int offset, int length) {
		int count = Math.min(length, index - rindex);
		System.arraycopy(dta, rindex, out, offset, count);
		rindex += count;
		return count;
	}

	boolean hasRemaining() {
		return index > rindex;
	}

}
