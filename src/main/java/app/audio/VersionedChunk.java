package app.audio;

import java.io.IOException;

public class VersionedChunk extends AbstractSegment {

    private byte[] versionAndFlags = new byte[4];
    private byte[] payload;

    public VersionedChunk(BitReader reader, int length, boolean isLast) throws IOException {
        super(isLast, length);
        reader.readBytes(versionAndFlags, 4);
        length -= 4;
        if (length > 0) {
            payload = new byte[length];
            reader.readBytes(payload, length);
        }
    }
}
