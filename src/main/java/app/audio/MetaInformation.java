package app.audio;

/**
 * Describes an audio stream: rate, depth, channels, length and where its
 * audio data starts.
 *
 * @param <T> type of additional meta data
 */
public interface MetaInformation<T> {

    /**
     * Samples per second.
     */
    int getSampleRate();

    BitDepth getBitDepth();

    /**
     * Bytes per second of the decoded audio.
     */
    int getByteRate();

    int getChannelCount();

    SampleEncoding getFormat();

    /** Track length in seconds. */
    int getTrackLength();

    /** Size of the audio data in bytes. */
    long getTrackSize();

    String getTrackName();

    /**
     * Byte offset in the file where the audio data starts.
     */
    int getAudioDataOffset();

    FileExtension getAudioExtension();

    T getAdditionalMetaData();
}
