package app.audio;

import java.io.IOException;

public class EntryTableChunk extends AbstractSegment {

    protected byte[] reservedBytes;
    protected long timestamp = 0;
    protected boolean flagged = false;
    protected int entryCount = 0;
    protected BoxHeader[] entries;


    public EntryTableChunk(BitReader reader, int length, boolean eob) throws IOException {
        super(eob, length);

        reservedBytes = new byte[129];
        reader.readBytes(reservedBytes, 128);
        timestamp = reader.readLong(64);

        //1-bit entry table flag.
        flagged = reader.readInt(1)!=0;


        //Skip 2071 bits.
        reader.skip(2071);
        entryCount = reader.readInt(8);

        if(entryCount > 0) {
            entries = new BoxHeader[entryCount];
            for(int i=0; i<entryCount; i++) {
                entries[i] = new BoxHeader(reader);
            }
        }

    }

}
