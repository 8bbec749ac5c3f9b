/*
 * A checked decode failure that carries, besides its message, the chunk structure class it was
 * raised for.
 */
package app.audio;

public class DecodeException extends Exception {
	private static final long serialVersionUID = 1L;
	private final Class<? extends Chunk> chunkStructure;

	public DecodeException(
			final Class<? extends Chunk> rootChunkStructure, final String message) {
		super(message);
		this.chunkStructure = rootChunkStructure;
	}
}
