/*
 * RIFF root chunk of a WAVE file: reads the four-byte form type that follows the chunk header and
 * holds the format and data blocks.
 */
package app.audio;

import java.nio.ByteBuffer;

/** The RIFF root chunk of a WAVE file with its format and data chunks. */
public class RiffWaveChunk extends RiffChunk {

    @FieldSize(bytes = 4)
    private final char[] formType = new char[4];
    private final FormatBlock header = new FormatBlock();
    private final DataBlock body = new DataBlock();

    public FormatBlock getHeader() {
        return header;
    }

    public DataBlock getBody() {
        return body;
    }

    /**
     * True only when the chunk id is RIFF and the form type is WAVE.
     */
    public boolean isWave() {
        return "RIFF".equals(new String(getId())) && "WAVE".equals(new String(formType));
    }

    @Override
    public void parseAttributes(ByteBuffer buffer) {
        // Each of the four bytes is cast to one char, so ASCII ids such as WAVE come through
        // unchanged.
        for (int i = 0; i < 4; i++) {
            formType[i] = (char) buffer.get();
        }
    }
}
