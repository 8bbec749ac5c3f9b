/*
 * Parses a FLAC Vorbis comment block from the bit stream: a little-endian vendor string length and
 * its bytes, then a comment count and that many comments. Length and count are checked against the
 * block length before any array is allocated.
 */
package app.audio;

import java.io.IOException;

import org.jflac.io.BitInputStream;

public class VorbisCommentBlock extends MetadataBlock {

    protected byte[] vendorString = new byte[0];
    protected int commentCount = 0;
    protected VorbisString[] comments;

    public VorbisCommentBlock(BitInputStream reader, int length, boolean isLast) throws IOException {
        super(isLast, length);
        int len = reader.readRawIntLittleEndian();
        // A vendor length beyond the whole block cannot fit, so it is refused before allocating.
        if (len < 0 || len > length) {
            throw new IOException("Invalid vendor string length: " + len);
        }
        vendorString = new byte[len];
        reader.readByteBlockAlignedNoCRC(vendorString, vendorString.length);
        commentCount = reader.readRawIntLittleEndian();
        // Each comment needs at least a 4-byte length field, which caps the count at length / 4.
        if (commentCount < 0 || commentCount > length / 4) {
            throw new IOException("Invalid comment count: " + commentCount);
        }
        if (commentCount > 0) {
            // With a zero count the array stays null; toString is unaffected because its loop does
            // not run.
            comments = new VorbisString[commentCount];
        }
        for (int i = 0; i < commentCount; i++) {
            comments[i] = new VorbisString(reader);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("VendorString '" + new String(vendorString) + "'\n");
        sb.append("VorbisComment (count=" + commentCount + ")");
        for (int i = 0; i < commentCount; i++) {
            sb.append("\n\t" + comments[i].toString());
        }
        return sb.toString();
    }

}
