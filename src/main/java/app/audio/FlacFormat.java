/*
 * Answers the player's format queries for a FLAC stream from its STREAMINFO and the file's frame
 * location; each derived value is worked out again on every call from the sample rate, channel
 * count, bit depth and total sample count.
 */
package app.audio;

import org.jflac.metadata.StreamInfo;

/** Format of a FLAC stream, from its STREAMINFO block. */
public class FlacFormat implements MetaInformation<StreamInfo> {

    private final StreamInfo streamInfo;
    private final FlacFrameLocation frames;

    public FlacFormat(StreamInfo streamInfo, FlacFrameLocation frames) {
        this.streamInfo = streamInfo;
        this.frames = frames;
    }

    @Override
    public int getSampleRate() {
        return streamInfo.getSampleRate();
    }

    @Override
    public BitDepth getBitDepth() {
        return BitDepth.fromBits(streamInfo.getBitsPerSample());
    }

    @Override
    public int getByteRate() {
        // 16-bit stereo at 44100 gives 44100 × 2 × 2 = 176400 bytes per second.
        return getSampleRate() * getChannelCount() * getBitDepth().getBytes();
    }

    @Override
    public int getChannelCount() {
        return streamInfo.getChannels();
    }

    @Override
    public SampleEncoding getFormat() {
        return SampleEncoding.INT;
    }

    @Override
    public int getTrackLength() {
        // Whole seconds, truncated: 10,000,000 samples at 44100 give 226; a stream whose total is
        // unknown (zero) gives 0.
        return (int) (streamInfo.getTotalSamples() / getSampleRate());
    }

    @Override
    public long getTrackSize() {
        // The size of the decoded PCM, not of the file: 1,000,000 samples of 16-bit stereo give
        // 4,000,000 bytes.
        return streamInfo.getTotalSamples() * getChannelCount() * getBitDepth().getBytes();
    }

    @Override
    public String getTrackName() {
        return frames.getName();
    }

    @Override
    public int getAudioDataOffset() {
        // The frame offset is narrowed to int for the interface.
        return (int) frames.getFirstFrame();
    }

    @Override
    public FileExtension getAudioExtension() {
        return FileExtension.FLAC;
    }

    @Override
    public StreamInfo getAdditionalMetaData() {
        return streamInfo;
    }
}
