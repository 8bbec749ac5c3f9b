/*
 * Holds a FLAC file with the byte offset of its first audio frame; the track name is the file name
 * without its folder.
 */
package app.audio;

import java.io.File;

/** Where the frames of a FLAC file start. */
public class FlacFrameLocation {

    private final File file;
    private final long firstFrame;

    public FlacFrameLocation(File file, long firstFrame) {
        this.file = file;
        this.firstFrame = firstFrame;
    }

    public String getName() {
        return file.getName();
    }

    public long getFirstFrame() {
        return firstFrame;
    }
}
