package app.audio;

import java.io.IOException;
import java.io.InputStream;

import org.jflac.io.BitInputStream;

/** Bit reader of the FLAC blocks, under the names the block readers call. */
public class BitReader extends BitInputStream {

    public BitReader(InputStream is) {
        super(is);
    }

    public int readBits(int bits) throws IOException {
        return readRawUInt(bits);
    }

    public int readInt(int bits) throws IOException {
        return readRawUInt(bits);
    }

    /** A little-endian 32-bit value, as Vorbis comments store them. */
    public int readInt() throws IOException {
        return readRawIntLittleEndian();
    }

    public int readLength() throws IOException {
        return readRawIntLittleEndian();
    }

    public long readLong(int bits) throws IOException {
        return readRawULong(bits);
    }

    public void readBytes(byte[] buffer, int length) throws IOException {
        readByteBlockAlignedNoCRC(buffer, length);
    }

    public void skip(int bits) throws IOException {
        skipBitsNoCRC(bits);
    }

    public void skipBits(int bits) throws IOException {
        skipBitsNoCRC(bits);
    }

    public int readSignedBits(int bits) throws IOException {
        return readRawInt(bits);
    }

    public void readRicePartition(int[] values, int offset, int length, int parameter) throws IOException {
        readRiceSignedBlock(values, offset, length, parameter);
    }
}
