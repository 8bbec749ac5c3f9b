package app.audio;

import java.nio.ByteBuffer;

@ChunkHeader2(id = "data", parseAttributes = false)
public class DataBlock extends Chunk2
{

    @Override
    public void parseAttributes(ByteBuffer buffer)
    {
    }
}
