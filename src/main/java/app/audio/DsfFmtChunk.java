/*
 * Reads the little-endian fields of a DSF fmt chunk, each through a byte-reversed buffer, keeps
 * the ones the player needs and checks them against the formats it accepts.
 */
package app.audio;

/** The DSF "fmt " chunk. */
@ChunkId(value = "fmt ")
public class DsfFmtChunk extends ChunkBase {

    private int formatId;
    private int channelCount;
    private int sampleRate;
    private int bitsPerSample;
    private long sampleCount;
    private int blockSize;

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        super.read(chunkReader);
        // The format version and the channel type are read only to step past their four bytes.
        chunkReader.readReversedBuffer(4); // format version
        formatId = chunkReader.readReversedBuffer(4).getInt();
        chunkReader.readReversedBuffer(4); // channel type
        channelCount = chunkReader.readReversedBuffer(4).getInt();
        sampleRate = chunkReader.readReversedBuffer(4).getInt();
        bitsPerSample = chunkReader.readReversedBuffer(4).getInt();
        // The sample count is the only eight-byte field; the reads must keep this exact order to
        // stay aligned with the chunk layout.
        sampleCount = chunkReader.readReversedBuffer(8).getLong();
        blockSize = chunkReader.readReversedBuffer(4).getInt();
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /** Samples per channel. */
    public long getSampleCount() {
        return sampleCount;
    }

    /** Bytes of one channel's block in the interleaved data. */
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public boolean isValid() {
        // The rate must be a multiple of 44100, so 2822400 (64 × 44100) passes and 48000 fails;
        // the bit depth must be 1 or 8.
        return super.isValid() && formatId == 0 && channelCount > 0 && sampleRate % 44100 == 0
                && (bitsPerSample == 1 || bitsPerSample == 8) && blockSize > 0;
    }
}
