/*
 * Reads a cue sheet block from a jflac BitInputStream, in order: 128 catalog bytes, a 64-bit
 * lead-in, a one-bit compact disc flag, skipped bits, an 8-bit track count, then that many
 * CueTrack records.
 */
package app.audio;

import java.io.IOException;

import org.jflac.io.BitInputStream;

public class CueSheet extends MetadataBlock {

    protected byte[] mediaCatalogNumber;
    protected long leadIn = 0;
    protected boolean isCompactDisc = false;
    protected int trackCount = 0;
    protected CueTrack[] tracks;


    public CueSheet(BitInputStream reader, int length, boolean eob) throws IOException {
        super(eob, length);

        mediaCatalogNumber = new byte[129];
        reader.readByteBlockAlignedNoCRC(mediaCatalogNumber, 128);
        leadIn = reader.readRawULong(64);

        //1-bit compact disc flag.
        isCompactDisc = reader.readRawUInt(1)!=0;


        //Skip 2071 bits.
        reader.skipBitsNoCRC(2071);
        trackCount = reader.readRawUInt(8);

        // With a track count of zero, tracks stays null rather than empty.
        if(trackCount > 0) {
            tracks = new CueTrack[trackCount];
            for(int i=0; i<trackCount; i++) {
                tracks[i] = new CueTrack(reader);
            }
        }

    }

}
