package app.audio;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

class AudioStreamInfo implements AudioFormat2 {

	private AudioFormat format;
	private int totalBytes;

	public AudioStreamInfo(final AudioFormat audioFormat, final int totalTrackBytes) {
		this.format = audioFormat;
		this.totalBytes = totalTrackBytes;
	}

	@Override
	public int getSampleRate() {
		return (int) format.getSampleRate();
	}

	@Override
	public BitDepth getBitsPerSample() {
		return BitDepth.fromBits(format.getSampleSizeInBits());
	}

	@Override
	public int getFrameSize() {
		return getSampleRate() * getChannels() * getBitsPerSample().getBytes();
	}

	@Override
	public int getChannels() {
		return format.getChannels();
	}

	@Override
	public AudioFormat3 getEmphasis() {
		return AudioFormat3.NONE;
	}

	@Override
	public int getSampleCount() {
		return (int) (this.totalBytes / this.getFrameSize());
	}

	@Override
	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public String getName() {
		return "No name";
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public AudioCodec getCodec() {
		return AudioCodec.MP3;
	}

	public ByteBuffer createEmptyBuffer() {
		return ByteBuffer.allocate(0);
	}

	@Override
	public Object getPayload() {
		return createEmptyBuffer();
	}
}
