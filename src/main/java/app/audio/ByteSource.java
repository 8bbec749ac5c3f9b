package app.audio;

/**
 * Defines how to read a byte stream.
 * It is wise to not define how to get exactly n bytes, rather to get the available
 * bytes. This will help to comply with network based audio streams, as they deliver
 * data to a queue from where you get bytes on demand.
 */
public interface ByteSource {
    /**
     * Fills buffer from the given channel with whatever bytes are available, rather than a fixed
     * count.
     */
    int readInto(int channel, byte []  buffer);
}
