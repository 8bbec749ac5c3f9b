package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@ChunkHeader2(id = "SSND", maxSize = 8L)
public class SoundDataChunk2 extends FourCcBox {

    private int offset, blockSize;
    private long dataStart;

    public int getDataStart() {
        return (int) dataStart;
    }

    @Override
    public void parseAttributes(ByteBuffer buffer) {
        offset = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
        blockSize = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
        dataStart = getDataOffset() + buffer.position() + offset;
    }
}
