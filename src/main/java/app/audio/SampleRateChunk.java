/*
 * Reads a 32-bit sample rate after the base chunk header and accepts it only when it is positive
 * and a multiple of 44100.
 */
package app.audio;

import java.nio.ByteBuffer;

/**
 * Sample rate data chunk, identified by 'FS  '.
 */
@ChunkMarker
@ChunkId(id = "FS  ")
public class SampleRateChunk extends	DsdiffChunk {
	
	private int sampleRate;
	
	public int getSampleRate() {
		return sampleRate;
	}
	
	@Override
	public long getSize() {
		long size = super.getSize();
		// The 4 extra bytes are the sample-rate field.
		size += 4;
		
		return size;
	}

	@Override
	public void read(ChunkReader chunkReader) throws ChunkException {
		// Reset first, so a read that throws leaves the chunk invalid.
		sampleRate = -1;
		
		super.read(chunkReader);
		ByteBuffer bb = chunkReader.readBuffer(4);
		sampleRate = bb.getInt();
	}
	
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		valid &= (sampleRate > 0);
		// 2822400 (64 × 44100) passes; 48000 fails.
		valid &= (sampleRate % 44100 == 0);
		return valid;
	}


}
