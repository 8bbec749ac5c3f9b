package app.audio;

/**
 * Describes an audio stream: rate, depth, channels, length and where its
 * audio data starts.
 *
 * @param <T> type of additional meta data
 */
public interface AudioFormat2<T> {

    int getSampleRate();

    BitDepth getBitDepth();

    int getByteRate();

    int getChannelCount();

    AudioFormat3 getFormat();

    /** Track length in seconds. */
    int getTrackLength();

    /** Size of the audio data in bytes. */
    long getTrackSize();

    String getTrackName();

    int getAudioDataOffset();

    AudioCodec getAudioExtension();

    T getAdditionalMetaData();
}
