package app.audio;

import java.io.IOException;

public class BoxHeader {

    protected long size;
    protected byte version;
    protected byte[] reserved = new byte[13];
    protected int flags;
    protected int layers;
    protected int entryCount;

    protected RecordHeader[] entries;

    /**
     * Lecture du stream.
     */
    public BoxHeader(BitReader bitReader) throws IOException {
        this.size = bitReader.readLong(64);
        this.version = (byte) bitReader.readBits(8);
        bitReader.readBytes(this.reserved, 12);
        this.flags = bitReader.readBits(1);
        this.layers = bitReader.readBits(1);
        bitReader.skipBits(110);
        this.entryCount = bitReader.readBits(8);

        if (this.entryCount > 0) {
            this.entries = new RecordHeader[this.entryCount];

            for (int i = 0; i < this.entryCount; i++) {
                this.entries[i] = new RecordHeader(bitReader);
            }
        }
    }
}
