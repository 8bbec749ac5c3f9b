/*
 * Parses a metadata block made of a four-byte application identifier followed by whatever bytes
 * the block length leaves as payload.
 */
package app.audio;

import java.io.IOException;

import org.jflac.io.BitInputStream;

public class ApplicationBlock extends MetadataBlock {

    private byte[] applicationId = new byte[4];
    private byte[] payload;

    public ApplicationBlock(BitInputStream reader, int length, boolean isLast) throws IOException {
        super(isLast, length);
        reader.readByteBlockAlignedNoCRC(applicationId, 4);
        length -= 4;
        // The payload stays null when the block holds only the identifier.
        if (length > 0) {
            payload = new byte[length];
            reader.readByteBlockAlignedNoCRC(payload, length);
        }
    }
}
