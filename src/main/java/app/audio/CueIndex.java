package app.audio;

import java.io.IOException;

/** An index point of a FLAC cue sheet track. */
public class CueIndex {
    protected final long offset;
    protected final int number;

    public CueIndex(BitReader reader) throws IOException {
        offset = reader.readLong(64);
        number = reader.readBits(8);
        reader.skipBits(24);
    }
}
