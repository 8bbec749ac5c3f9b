package app.audio;

/**
 * Defines operations that a stream source is required to implement
 */
public interface StreamSource {
    /**
     * Fills buffer with read bytes, actual number of consumed bytes of buffer is
     * returned by this call.
     * @param buffer Where the read bytes are stored
     * @param offset Read starts at this offset
     * @param length The number of bytes to read
     * @return The number of bytes successfully read
     */
    int readBytes(byte buffer[], int offset, int length);

    /**
     * Returns a common format describing meta data related to the stream.
     * For example this MetaInformation contains announced bitrate, sample rate and channel count
     * @return Format object describing and audio stream
     */
    MetaInformation getMetaData();

    MetaInformation getSourceMetaData();

    /**
     * Resets a stream to it's starting position
     */
    void reset();
}
