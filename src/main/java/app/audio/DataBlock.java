/*
 * Represents the RIFF "data" sub-chunk, whose attributes are never parsed.
 */
package app.audio;

import java.nio.ByteBuffer;

@SubChunk(id = "data", parseAttributes = false)
public class DataBlock extends RiffChunk
{

    @Override
    public void parseAttributes(ByteBuffer buffer)
    {
    }
}
