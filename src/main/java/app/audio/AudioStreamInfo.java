/*
 * Adapts a javax.sound AudioFormat and a total byte count to MetaInformation, deriving sample
 * rate, bit depth, channel count and track length from the format and returning fixed values for
 * name, offset, extension and encoding.
 */
package app.audio;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

class AudioStreamInfo implements MetaInformation {

	private AudioFormat format;
	private long totalBytes;

	public AudioStreamInfo(final AudioFormat audioFormat, final long totalTrackBytes) {
		this.format = audioFormat;
		this.totalBytes = totalTrackBytes;
	}

	@Override
	public int getSampleRate() {
		return (int) format.getSampleRate();
	}

	@Override
	public BitDepth getBitDepth() {
		// The bit depth is looked up from the format's sample size in bits, so a sample size
		// BitDepth.fromBits does not map is passed straight to that call.
		return BitDepth.fromBits(format.getSampleSizeInBits());
	}

	@Override
	public int getByteRate() {
		// For example, 44100 Hz with 2 channels and BitDepth.getBytes() giving 2 yields 44100 * 2
		// * 2 = 176400.
		return getSampleRate() * getChannelCount() * getBitDepth().getBytes();
	}

	@Override
	public int getChannelCount() {
		return format.getChannels();
	}

	@Override
	public SampleEncoding getFormat() {
		return SampleEncoding.NONE;
	}

	@Override
	public int getTrackLength() {
		// Whole seconds, truncated by integer division: 1,800,000 bytes at 176400 bytes per second
		// gives 10. A byte rate of zero makes this division throw ArithmeticException.
		return (int) (this.totalBytes / this.getByteRate());
	}

	@Override
	public long getTrackSize() {
		return totalBytes;
	}

	@Override
	public String getTrackName() {
		return "No name";
	}

	@Override
	public int getAudioDataOffset() {
		return 0;
	}

	@Override
	public FileExtension getAudioExtension() {
		return FileExtension.MP3;
	}

	public ByteBuffer createEmptyBuffer() {
		// A new zero-capacity buffer is allocated on each call.
		return ByteBuffer.allocate(0);
	}

	@Override
	public Object getAdditionalMetaData() {
		return createEmptyBuffer();
	}
}
