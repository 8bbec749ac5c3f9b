/*
 * Reads a RIFF chunk header: four ID characters, then a little-endian four-byte size.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RiffChunk extends IffChunk {
    @FieldSize(bytes = 4)
    private char[] id = new char[4];

    @FieldSize(bytes = 4)
    private long size;

    @Override
    public char[] getId() {
        return this.id;
    }

    @Override
    public long getDataSize() {
        return this.size;
    }

    @Override
    public void parseData(ByteBuffer buffer) {
        for (int i = 0; i < 4; i++) {
            this.id[i] = (char) buffer.get();
        }

        ByteBuffer longBuffer = ByteBuffer.allocate(Long.BYTES);
        // Writing the int into the low half of a zeroed big-endian long reads it as unsigned, so
        // 0xFFFFFFFF becomes 4294967295 rather than -1. This call also leaves the caller's buffer
        // in little-endian order.
        longBuffer.putInt(4, buffer.order(ByteOrder.LITTLE_ENDIAN).getInt());
        this.size = longBuffer.getLong();
    }
}
