/*
 * Reads the channel count of a DSDIFF CHNL chunk, and counts the chunk valid only when that count
 * is positive.
 */
package app.audio;

/** The DSDIFF channels chunk. */
@ChunkId(value = "CHNL")
public class DsdiffChannelsChunk extends DsdiffChunk {

    private int channelCount;

    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        super.read(chunkReader);
        // The count is the first two data bytes read as a signed short, so a value above 32767
        // turns negative and fails isValid.
        channelCount = chunkReader.readBuffer(2).getShort();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && channelCount > 0;
    }
}
