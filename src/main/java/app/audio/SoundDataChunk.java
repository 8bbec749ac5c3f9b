/*
 * Reads the big-endian offset and block size from the SSND chunk header and works out where sound
 * data begins.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SubChunk(id = "SSND", maxSize = 8L)
public class SoundDataChunk extends AiffChunk {

    private int offset, blockSize;
    private long dataStart;

    public int getDataStart() {
        return (int) dataStart;
    }

    @Override
    public void parseAttributes(ByteBuffer buffer) {
        offset = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
        blockSize = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
        // For example, a data offset of 100, a position of 8 and an offset of 0 give a start of
        // 108.
        dataStart = getDataOffset() + buffer.position() + offset;
    }
}
