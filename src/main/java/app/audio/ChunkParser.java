package app.audio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the chunks of a container file: each chunk whose id names a known
 * class is read into it, the others are skipped.
 *
 * @param <R> the root chunk
 * @param <C> the base of the container's chunks
 */
public abstract class ChunkParser<R extends C, C extends ChunkDescriptor> {

    private final Map<String, Class<? extends C>> types = new HashMap<>(0);
    private final Map<Class<?>, C> chunks = new LinkedHashMap<>(0);
    private final Class<R> rootClass;

    @SafeVarargs
    protected ChunkParser(Class<R> rootClass, Class<? extends C>... chunkClasses) {
        this.rootClass = rootClass;
        for (Class<? extends C> type : chunkClasses) {
            final ChunkId id = type.getAnnotation(ChunkId.class);
            // Every class must carry ChunkId; a later class with the same id replaces an earlier
            // one.
            types.put(id.value().isEmpty() ? id.id() : id.value(), type);
        }
    }

    /** A chunk of the base class, to read the header of an unknown chunk. */
    protected abstract C createHeader();

    /** Where the chunk after the given one starts. */
    protected abstract long nextChunk(C chunk);

    public void parse(File file) throws IOException, DecodeException {
        chunks.clear();
        final FileChunkReader reader = new FileChunkReader(file);
        try {
            long position = 0;
            while (position < reader.getLength()) {
                reader.seek(position);
                // The header is read first for the id; a known chunk is then reread from its start
                // by its own class.
                C chunk = createHeader();
                chunk.read(reader);
                final Class<? extends C> type = types.get(chunk.getName());
                if (type != null) {
                    reader.seek(position);
                    // Chunk classes need a no-argument constructor.
                    chunk = type.getDeclaredConstructor().newInstance();
                    chunk.read(reader);
                    if (!chunk.isValid()) {
                        throw new DecodeException(null, "Broken chunk '" + chunk.getName() + "' at " + position + " in " + file);
                    }
                    // Only the first chunk of each class is kept.
                    chunks.putIfAbsent(type, chunk);
                }
                final long next = nextChunk(chunk);
                // Stops when the position doesn't advance, which would otherwise loop forever.
                if (next <= position) {
                    break;
                }
                position = next;
            }
        } catch (ChunkException ex) {
            // the last chunk header runs past the end of the file
        } catch (ReflectiveOperationException ex) {
            throw new IOException(ex);
        } finally {
            reader.close();
        }
    }

    public boolean isValid() {
        return getChunk(rootClass) != null;
    }

    public <T> T getChunk(Class<T> type) {
        // Returns the first stored chunk of the class or a subclass, in file order.
        for (C chunk : chunks.values()) {
            if (type.isInstance(chunk)) {
                return type.cast(chunk);
            }
        }
        return null;
    }
}
