package app.audio;

import java.io.IOException;

public class UnknownMetadataBlock extends MetadataBlock {

    protected byte[] data;

    public UnknownMetadataBlock(BitReader reader, int length, boolean isLast) throws IOException {
        super(isLast, length);

        if (length > 0) {
            data = new byte[length];
            reader.readBytes(data, length);
        }
    }
}
