package app.audio;

import java.io.IOException;

public class CueSheet extends MetadataBlock {

    protected byte[] mediaCatalogNumber;
    protected long leadIn = 0;
    protected boolean isCompactDisc = false;
    protected int trackCount = 0;
    protected CueTrack[] tracks;


    public CueSheet(BitReader reader, int length, boolean eob) throws IOException {
        super(eob, length);

        mediaCatalogNumber = new byte[129];
        reader.readBytes(mediaCatalogNumber, 128);
        leadIn = reader.readLong(64);

        //1-bit compact disc flag.
        isCompactDisc = reader.readInt(1)!=0;


        //Skip 2071 bits.
        reader.skip(2071);
        trackCount = reader.readInt(8);

        if(trackCount > 0) {
            tracks = new CueTrack[trackCount];
            for(int i=0; i<trackCount; i++) {
                tracks[i] = new CueTrack(reader);
            }
        }

    }

}
