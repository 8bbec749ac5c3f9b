/*
 * Reads a little-endian 32-bit byte count, then that many bytes from the bit stream, and keeps
 * them raw; toString decodes them as UTF-8. A zero count leaves data null, and toString then
 * returns an empty string. A count of 2^31 or more reads as negative and is rejected.
 */
package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jflac.io.BitInputStream;

/**
 * A chunk containing UTF-8 text.
 */
public class VorbisString {

	protected byte[] data;

	private static final int READ_BLOCK_SIZE = 8192;

	public VorbisString(BitInputStream source) throws IOException {
		int elen = source.readRawIntLittleEndian();
		if (elen==0)
			return;
		if (elen < 0)
			throw new IOException("Invalid text chunk length: " + elen);
		
		// Read in blocks so that memory grows with the data actually present.
		byte[] block = new byte[Math.min(elen, READ_BLOCK_SIZE)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(block.length);
		int remaining = elen;
		while (remaining > 0) {
			int n = Math.min(remaining, block.length);
			source.readByteBlockAlignedNoCRC(block, n);
			out.write(block, 0, n);
			remaining -= n;
		}
		data = out.toByteArray();
		
	}

	@Override
	public String toString() {
		if (data == null)
			return "";
		String s;
		try {
			s = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s="";
		}
		return s;
	}

}
