package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A box that begins with a "fourcc" identifier.
 */
public abstract class AiffChunk extends IffChunk
{
	@FieldSize(bytes = 4)
	private char[] fourCc = new char[4];
	
	@FieldSize(bytes = 4)
	private long size;

	@Override
	public long getDataSize()
	{
		return size;
	}
	
	@Override
	public char[] getId()
	{
		return fourCc;
	}

	@Override
	public void parseData(ByteBuffer dataBuffer)
	{	
		for (int i = 0; i < 4; i++)
		{
			fourCc[i] = (char)dataBuffer.get();
		}
		
		// Widen the big-endian 32-bit size to an unsigned long.
		final ByteBuffer temp = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);
		// Writing the int at byte 4 leaves the high four bytes zero, so 0xFFFFFFFF reads as
		// 4294967295, not -1. It also leaves dataBuffer big-endian for later reads.
		temp.putInt(4, dataBuffer.order(ByteOrder.BIG_ENDIAN).getInt());
		size = temp.getLong();
	}
}
