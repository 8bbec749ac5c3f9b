package app.audio;

/** The DSDIFF chunk of uncompressed DSD data. */
@ChunkId(value = "DSD ")
public class DsdiffDsdDataChunk extends DsdiffChunk {
}
