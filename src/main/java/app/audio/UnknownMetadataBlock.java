/*
 * Holds a metadata block's payload as raw bytes read from a jflac BitInputStream.
 */
package app.audio;

import java.io.IOException;

import org.jflac.io.BitInputStream;

public class UnknownMetadataBlock extends MetadataBlock {

    protected byte[] data;

    public UnknownMetadataBlock(BitInputStream reader, int length, boolean isLast) throws IOException {
        super(isLast, length);

        // With length zero nothing is read and data stays null.
        if (length > 0) {
            data = new byte[length];
            reader.readByteBlockAlignedNoCRC(data, length);
        }
    }
}
