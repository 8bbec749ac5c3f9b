package app.audio;

import java.io.IOException;

public class CueTrack {

    protected long offset;
    protected byte number;
    protected byte[] isrc = new byte[13];
    protected int type;
    protected int preEmphasis;
    protected int indexCount;

    protected CueIndex[] indices;

    /**
     * Lecture du stream.
     */
    public CueTrack(BitReader bitReader) throws IOException {
        this.offset = bitReader.readLong(64);
        this.number = (byte) bitReader.readBits(8);
        bitReader.readBytes(this.isrc, 12);
        this.type = bitReader.readBits(1);
        this.preEmphasis = bitReader.readBits(1);
        bitReader.skipBits(110);
        this.indexCount = bitReader.readBits(8);

        if (this.indexCount > 0) {
            this.indices = new CueIndex[this.indexCount];

            for (int i = 0; i < this.indexCount; i++) {
                this.indices[i] = new CueIndex(bitReader);
            }
        }
    }
}
