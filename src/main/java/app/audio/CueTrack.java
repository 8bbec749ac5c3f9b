/*
 * Reads one cue sheet track in field order: a 64-bit offset, an 8-bit number, 12 ISRC bytes,
 * one-bit type and pre-emphasis flags, skipped bits, an 8-bit index count, then that many CueIndex
 * entries. indices stays null when the count is zero.
 */
package app.audio;

import java.io.IOException;

import org.jflac.io.BitInputStream;
import org.jflac.metadata.CueIndex;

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
    public CueTrack(BitInputStream bitReader) throws IOException {
        this.offset = bitReader.readRawULong(64);
        this.number = (byte) bitReader.readRawUInt(8);
        bitReader.readByteBlockAlignedNoCRC(this.isrc, 12);
        this.type = bitReader.readRawUInt(1);
        this.preEmphasis = bitReader.readRawUInt(1);
        bitReader.skipBitsNoCRC(110);
        this.indexCount = bitReader.readRawUInt(8);

        if (this.indexCount > 0) {
            this.indices = new CueIndex[this.indexCount];

            for (int i = 0; i < this.indexCount; i++) {
                this.indices[i] = new CueIndex(bitReader);
            }
        }
    }
}
