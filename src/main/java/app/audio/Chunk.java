package app.audio;

import java.nio.ByteBuffer;

/**
 * A Chunk describes a data structure.
 * Data is a byte array that is mapped to fields.
 * Attributes are additional data that describe the data part of the chunk.
 */
public interface Chunk {
    /**
     * Parse the given data and set applicable fields.
     * @param data Data buffer to parse.
     */
    void parseData(ByteBuffer data);
    
    /**
     * Parse the given meta data and create the applicable fields.
     * @param attributes Meta data buffer to parse.
     */
    void parseAttributes(ByteBuffer attributes);

    /**
     * Overall data size of the chunk. Without the header.
     * @return Data size in bytes.
     */
    long getDataSize();

    /**
     * Returns the id of a chunk.
     * @return Array of characters.
     */
    char[] getId();
}
