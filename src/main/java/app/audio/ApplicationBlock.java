package app.audio;

import java.io.IOException;

public class ApplicationBlock extends MetadataBlock {

    private byte[] applicationId = new byte[4];
    private byte[] payload;

    public ApplicationBlock(BitReader reader, int length, boolean isLast) throws IOException {
        super(isLast, length);
        reader.readBytes(applicationId, 4);
        length -= 4;
        if (length > 0) {
            payload = new byte[length];
            reader.readBytes(payload, length);
        }
    }
}
