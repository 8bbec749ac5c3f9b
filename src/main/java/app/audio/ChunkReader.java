package app.audio;

import java.nio.ByteBuffer;

/**
 * Reads chunk bytes as ByteBuffers.
 */
public interface ChunkReader {
    /**
     * Returns size bytes as a buffer; read failures surface as ChunkException.
     */
    ByteBuffer readBuffer(int size) throws ChunkException;
    ByteBuffer readReversedBuffer(int size) throws ChunkException;

    long getPosition();
}
