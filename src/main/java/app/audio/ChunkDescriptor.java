package app.audio;

/**
 * A chunk descriptor.
 */
public interface ChunkDescriptor {

	/**
	 * Obtain a string representing this chunk 
	 * @return	The name
	 */
	String getName();
	
	/**
	 * Obtain the size in bytes of the chunk descriptor.
	 * @return The size
	 */
	long getSize();
	
	/** 
	 * Get the stream offset for the chunk descriptor of the chunk
	 * @return	The offset
	 */
	long getOffset();
	
	/**
	 * Get the size in bytes of the data contained in the chunk 
	 * @return	The size of the data
	 */
	long getDataLength();
	
	/**
	 * Read data into the chunk descriptor.
	 * @param chunkReader	A reader from which to obtain data.
	 * @throws  ChunkException	if an error occurs parsing the stream.
	 */
	void read(ChunkReader chunkReader) throws ChunkException;
	
	/**
	 * Check that the descriptor is internally consistent.
	 * @return True if no problem could be found
	 */
	boolean isValid();
	
}
