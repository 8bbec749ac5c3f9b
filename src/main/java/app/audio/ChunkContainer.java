/*
 * Declares one query: whether an object holds further chunks.
 */
package app.audio;

public interface ChunkContainer
{
    public boolean holdsChunks();
}
