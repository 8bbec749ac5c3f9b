/*
 * Reads the DSDIFF CMPR chunk: after the common header, four ISO-8859-1 characters, "DST " or "DSD
 * " with the trailing space, pick the kind. Any other id leaves the kind null, which makes isValid
 * false, so ChunkParser rejects the chunk.
 */
package app.audio;

import java.nio.charset.StandardCharsets;

/** The DSDIFF compression type chunk. */
@ChunkId(value = "CMPR")
public class CompressionType extends DsdiffChunk {

    /** Plain DSD or DST compressed. */
    public enum Kind {
        DSD, DST
    }

    private Kind compressionType;

    public Kind getCompressionType() {
        return compressionType;
    }

    @Override
    public void read(ChunkReader chunkReader) throws ChunkException {
        super.read(chunkReader);
        final String id = new String(chunkReader.readBuffer(4).array(), StandardCharsets.ISO_8859_1);
        compressionType = "DST ".equals(id) ? Kind.DST : "DSD ".equals(id) ? Kind.DSD : null;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && compressionType != null;
    }
}
