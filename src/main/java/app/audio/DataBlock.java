package app.audio;

import java.nio.ByteBuffer;

@ChunkInfo(id = "data", hasSize = false)
public class DataBlock extends Chunk2
{

    @Override
    public void parseAttributes(ByteBuffer buffer)
    {
    }
}
