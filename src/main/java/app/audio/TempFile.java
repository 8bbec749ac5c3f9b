package app.audio;

import com.ixtavik.htl.HToLTranscoder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The sink of the pre-processing: writes the stereo blocks as doubles into a
 * file of the workspace, which {@link FileAudioSource} reads back.
 */
public class TempFile extends OutputUnit {

    /**
     * Frames asked of the source per block; each frame writes two 8-byte doubles, so a full block
     * is 16384 bytes.
     */
    private static final int BLOCK_SIZE = 1024;

    private final File file;
    private final DataOutputStream stream;

    public TempFile() throws IOException {
        // The workspace hands out the file; discard deletes it, cleanup keeps it.
        file = HToLTranscoder.getWorkspace().acquire();
        stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    }

    @Override
    public AudioBlock nextBlock() {
        final AudioBlock block = readSourceBlock(BLOCK_SIZE);
        try {
            // Left then right for each frame, as big-endian doubles, the order FileAudioSource has
            // to read them back in.
            for (int i = 0; i < block.getFrameCount(); i++) {
                stream.writeDouble(block.getLeft()[i]);
                stream.writeDouble(block.getRight()[i]);
            }
        } catch (IOException ex) {
            // A write failure stops the processing as an unchecked exception naming the file.
            throw new IllegalStateException("Cannot write " + file, ex);
        }
        return block;
    }

    public File getFile() {
        return file;
    }

    /** Drops the file: the track was stopped or failed. */
    public void discard() {
        cleanup();
        // The stream is closed first so the file can be deleted.
        file.delete();
    }

    /** Closes the file; it stays for the post-processing. */
    public void cleanup() {
        try {
            stream.close();
        } catch (IOException ex) {
            // already closed
        }
    }

    @Override
    public void reset() {
        // Reset only closes the stream; the file stays on disk.
        cleanup();
    }
}
