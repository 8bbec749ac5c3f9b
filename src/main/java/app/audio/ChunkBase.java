/*
 * Reads a chunk header at the reader's position: a four-byte ISO-8859-1 id, then a 64-bit size
 * through the reversed buffer. It records where the header and its data begin. Until read, the
 * name is empty and the size is -1, so isValid fails.
 */
package app.audio;

import java.nio.charset.StandardCharsets;

/** A DSF chunk: id and a little-endian 64-bit size that includes the 12-byte header. */
public class ChunkBase implements ChunkDescriptor {

    private String name = "";
    private long size = -1;
    private long offset = -1;
    private long dataOffset = -1;

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        offset = chunkReader.getPosition();
        name = new String(chunkReader.readBuffer(4).array(), StandardCharsets.ISO_8859_1);
        size = chunkReader.readReversedBuffer(8).getLong();
        dataOffset = chunkReader.getPosition();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public long getDataLength() {
        // Example: a size of 92 leaves 80 data bytes.
        return size - 12;
    }

    public long getDataOffset() {
        return dataOffset;
    }

    public boolean hasMetadata() {
        return false;
    }

    @Override
    public boolean isValid() {
        return name.length() == 4 && size >= 12;
    }
}
