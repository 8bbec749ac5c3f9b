/*
 * Plays back an audio file whose frames are stored as pairs of doubles, left then right. Each
 * getBlock call reads up to the requested number of frames. reset closes the stream and returns
 * the file to the transcoder workspace once.
 */
package app.audio;

import com.ixtavik.htl.HToLTranscoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

public class FileAudioSource extends AudioSource {

	private final FileInputStream stream;
	private final MetaInformation metaData;
	private final File file;
	private ByteBuffer buffer;
	private boolean released;

	public FileAudioSource(MetaInformation metaData, File file) throws FileNotFoundException {
		this.metaData = metaData;
		this.file = file;
		this.stream = new FileInputStream(file);
	}

	@Override
	public AudioBlock getBlock(int maxSamplesPerChannel) {
		// Each frame takes 16 bytes: one 8-byte double for the left channel and one for the right.
		byte[] bytes = new byte[maxSamplesPerChannel * 16];
		double[] left = null;
		double[] right = null;
		int readFrames = 0;

		try {
			// Integer division drops a partial frame. A 1000-byte read gives 62 frames and leaves
			// the last 8 bytes unused. End of stream returns -1, which becomes 0 frames.
			readFrames = stream.read(bytes) / 16;
			if (readFrames <= 0) {
				return new EmptyAudioBlock();
			}
			left = new double[readFrames];
			right = new double[readFrames];
			// A wrapped ByteBuffer reads big-endian doubles by default.
			buffer = ByteBuffer.wrap(bytes);

			for (int i = 0; i < readFrames; i++) {
				left[i] = buffer.getDouble();
				right[i] = buffer.getDouble();
			}
		} catch (IOException ex) {
			// Closes the stream and releases the file before the error propagates as
			// UncheckedIOException.
			reset();
			throw new UncheckedIOException(ex);
		}

		return new AudioBlock(left, right);

	}

	@Override
	public MetaInformation getFormat() {
		return metaData;
	}

	@Override
	public void reset() {
		try {
			stream.close();
			// the file goes back to the workspace once: by a later reset another track may hold it
			if (!released && file.exists()) HToLTranscoder.getWorkspace().release(file);
			released = true;
		} catch (IOException ex) {
		}
	}

}
