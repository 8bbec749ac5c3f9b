package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads known chunk types and unknown chunk types.
 */
public class IffChunkReader<B extends IffChunk, R extends B> {

    /**
     * Key = chunk name, value = chunk entry
     */
    private final HashMap<String, ChunkEntry<B>> chunkIndex;
    
    private final int chunkHeaderSize;
    private final Class<R> rootChunkClass;

    public IffChunkReader(Class<B> baseChunkClass, Class<R> rootChunkClass) {
        this.rootChunkClass = rootChunkClass;
        chunkHeaderSize = computeSize(baseChunkClass);
        // Keyed by the chunk id; only the first chunk of each id is kept.
        chunkIndex = new HashMap<>(0);
    }

    public void readChunk(R rootChunk, RandomAccessFile reader) throws IOException {
        // Only fields declared on the root class count, e.g. the 4-byte form type of
        // RiffWaveChunk.
        final int rootChunkSize = computeSize(rootChunk.getClass());

        // Retrieve root chunk
        final ByteBuffer chunkData = readBytes(0, chunkHeaderSize, reader);
        // The root's attributes follow its header directly, e.g. bytes 8 to 11 of a RIFF file.
        final ByteBuffer chunkAttributeData = readBytes(chunkHeaderSize, rootChunkSize, reader);

        rootChunk.parseData(chunkData);
        rootChunk.parseAttributes(chunkAttributeData);

        // Build index of all other chunks
        scanChunks(rootChunkSize + chunkHeaderSize, reader);

        // Scan for child chunks
        final Class<? extends IffChunk> chunkClass = rootChunk.getClass();
        // Child chunks are the root's declared fields whose value's class carries @SubChunk.
        final Field[] fields = chunkClass.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);

                Object subChunkObject = field.get(rootChunk);
                Class<?> subChunkClass = subChunkObject.getClass();
                SubChunk subChunk = subChunkClass.getAnnotation(SubChunk.class);

                if (subChunk != null) {
                    final String id = subChunk.id();
                    final boolean parseAttributes = subChunk.parseAttributes();
                    final long readMax = subChunk.maxSize();

                    // A field whose id was not found in the file is left as it is.
                    final ChunkEntry<B> item = chunkIndex.get(id);

                    if (item != null) {    
                        IffChunk model = (IffChunk) subChunkObject;
                        // Data
                        item.data.position(0);
                        model.parseData(item.data);
                        // Take the data offset from the indexed chunk
                        model.setDataOffset(item.chunk.getDataOffset());
                        
                        // Attributes
                        if (parseAttributes) {
                            // Attributes are read from the start of the chunk's data, at most
                            // maxSize bytes and never more than the data size.
                            model.parseAttributes(readBytes(item.chunk.getDataOffset(), (int)Math.min(item.chunk.getDataSize(), readMax), reader));
                        }
                    }
                }

            } catch (IllegalAccessException | IllegalArgumentException | SecurityException ex) {
                // A field that cannot be read is logged and skipped; the other fields are still
                // handled.
                Logger.getLogger(IffChunkReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Read bytes from the file and return it as a ByteBuffer.
     * 
     * @param location The position in the file to be read. (Offset)
     * @param length The amount of bytes to read.
     * @param reader The RandomAccessFile.
     * @return A ByteBuffer if succesfull, else null.
     */
    private ByteBuffer readBytes(long location, int length, RandomAccessFile reader) throws IOException {
        byte[] temp = new byte[length];
        reader.seek(location);
        // One read may fill only part of the array; the rest stays zero and the buffer keeps the
        // full length.
        int read = reader.read(temp);

        if (read > 0) {
            return ByteBuffer.wrap(temp);
        }

        // Null means nothing was read, as at the end of the file.
        return null;
    }

    /**
     * Scan for all chunks and save it in an index.
     * @param startOffset Offset were scanning starts.
     * @param reader The RandomAccessFile.
     * @throws IOException 
     */
    private void scanChunks(long startOffset, RandomAccessFile reader) throws IOException {
        long currentOffset = startOffset;
        ByteBuffer chunkData;
        // Scanning ends at the end of the file or at a chunk with no data.
        while ((chunkData = readBytes(currentOffset, chunkHeaderSize, reader)) != null) {
            try {
                // A fresh root-class instance only parses the header fields here.
                R chunk = rootChunkClass.newInstance();
                chunk.parseData(chunkData);
                // A chunk's data starts right after its header.
                chunk.setDataOffset(currentOffset+chunkHeaderSize);

                if (chunk.getDataSize() > 0) {
                    // A later chunk with an id already indexed is skipped over.
                    if (!chunkIndex.containsKey(new String(chunk.getId()))) {
                        chunkIndex.put(new String(chunk.getId()), new ChunkEntry<>(chunkData, chunk));
                    }

                    // Calculate next offset, data is padded to an even size
                    currentOffset += chunkHeaderSize;
                    // E.g. a 13-byte chunk at offset 100 is followed by the next header at 100 + 8
                    // + 14 = 122.
                    currentOffset += chunk.getDataSize() % 2 == 0 ? chunk.getDataSize() : chunk.getDataSize()+1;

                } else {
                    break;
                }
            } catch (InstantiationException | IllegalAccessException ex) {
                Logger.getLogger(IffChunkReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public int computeSize(Class<?> chunkClass) {
        int size = 0;
        Field[] fields = chunkClass.getDeclaredFields();
        
        for (Field field : fields) {
            FieldSize chunkAttribute = field.getAnnotation(FieldSize.class);
            if (chunkAttribute != null) {
                size += chunkAttribute.bytes();
            }
        }
                
        return size;
    }

    /**
     * Contains a chunk and its header data as a ByteBuffer.
     */
    private class ChunkEntry<B> {

        /**
         * The header bytes as read; parsing moves the position.
         */
        protected final ByteBuffer data;
        protected final B chunk;

        ChunkEntry(ByteBuffer buffer, B chunk) {
            data = buffer;
            this.chunk = chunk;
        }
    }
}
