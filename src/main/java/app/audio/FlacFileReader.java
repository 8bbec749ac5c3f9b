/*
 * Decodes a FLAC file with jFLAC and hands out its PCM bytes on demand. Opening reads the metadata
 * blocks to get the STREAMINFO and the byte position where frames begin; read then decodes one
 * frame at a time into a reused buffer, copies out as many bytes as asked and keeps the rest for
 * the next call. rewind closes the file and drops the decoder, so the next read reopens it and
 * starts again at the first frame.
 */
package app.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

/**
 * Reads a FLAC file frame by frame with jFLAC and hands out its PCM as
 * little-endian interleaved bytes.
 */
public class FlacFileReader {

    private final File file;
    /**
     * The stream and decoder are replaced on every open.
     */
    private FileInputStream input;
    private FLACDecoder decoder;
    private StreamInfo streamInfo;
    /**
     * Bytes taken by the metadata blocks, which is where the first frame starts.
     */
    private long streamPosition;
    /**
     * The last decoded frame; its bytes from pcmIndex on have not been handed out yet.
     */
    private ByteData pcm;
    private int pcmIndex;

    public FlacFileReader(String filePath) throws FileNotFoundException {
        this.file = new File(filePath);
        open();
    }

    private void open() throws FileNotFoundException {
        input = new FileInputStream(file);
        decoder = new FLACDecoder(input);
        // Clears any leftover frame so a reopened reader does not return PCM from the previous
        // pass.
        pcm = null;
        try {
            decoder.readMetadata();
            streamInfo = decoder.getStreamInfo();
            streamPosition = decoder.getTotalBytesRead();
        } catch (IOException ex) {
            // A failure while reading metadata is handled like a missing STREAMINFO.
            streamInfo = null;
        }
        if (streamInfo == null) {
            // Closing the stream before throwing keeps a failed open from leaving the file open.
            rewind();
            throw new FileNotFoundException("Not a FLAC stream: " + file);
        }
    }

    public int read(byte[] buffer, int offset, int length) {
        try {
            if (decoder == null) {
                // After rewind the decoder is null, so this reopens the file at its first frame.
                open();
            }
            int read = 0;
            while (read < length) {
                if (pcm == null || pcmIndex >= pcm.getLen()) {
                    final Frame frame = decoder.readNextFrame();
                    if (frame == null) {
                        // No further frame ends the stream, so the call returns fewer bytes than
                        // asked, and 0 once nothing is left.
                        break;
                    }
                    // The old buffer is passed back for the decoder to reuse.
                    pcm = decoder.decodeFrame(frame, pcm);
                    pcmIndex = 0;
                }
                // With 4096 bytes asked and 1000 left in the frame, 1000 are copied and the next
                // frame is decoded for the rest.
                final int count = Math.min(length - read, pcm.getLen() - pcmIndex);
                System.arraycopy(pcm.getData(), pcmIndex, buffer, offset + read, count);
                pcmIndex += count;
                read += count;
            }
            return read;
        } catch (IOException ex) {
            Logger.getLogger(FlacFileReader.class.getName()).log(Level.SEVERE, null, ex);
            // An I/O error is logged and reported as 0 bytes, the same value as end of stream.
            return 0;
        }
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public File getInput() {
        return file;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    /** Closes the file; the next read starts again at the first frame. */
    public void rewind() {
        try {
            input.close();
        } catch (IOException ex) {
            Logger.getLogger(FlacFileReader.class.getName()).log(Level.SEVERE, null, ex);
        }
        decoder = null;
    }
}
