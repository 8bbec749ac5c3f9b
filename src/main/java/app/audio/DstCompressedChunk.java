/*
 * Marks the DST chunk inside the DSD container as compressed audio data.
 */
package app.audio;

@ChunkId(value = "DST ")
@ParentChunkId(value = "DSD ")
public class DstCompressedChunk extends DsdiffDstDataChunk {

    @Override
    public boolean isCompressed() {
        return true;
    }
}
