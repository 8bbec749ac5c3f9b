/*
 * Reads the PCM of an M4A file, which holds either AAC or ALAC. The constructor walks JAAD's box
 * tree for an ALAC sample entry; without one it closes the file and hands the path to
 * AacInputStream, with one it reads the 24-byte ALAC config from the file and derives the track's
 * format. readBytes and getStreamMetaData then follow whichever path was taken, and close stops
 * the AAC decode thread and closes the file.
 */
package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Track;
import net.sourceforge.jaad.mp4.boxes.Box;
import net.sourceforge.jaad.mp4.boxes.impl.AppleLosslessBox;

/** An M4A file: AAC is decoded by JAAD, ALAC by the project's own decoder over JAAD's demuxer. */
public class M4aContainer {

    /**
     * Set only on the AAC path; the ALAC fields below stay null when it is set.
     */
    private AacInputStream aac;
    private RandomAccessFile file;
    private Track alacTrack;
    private AlacDecodeContext alac;
    private MetaInformation alacFormat;
    /**
     * The last decoded ALAC frame; starting empty makes the first read decode a frame.
     */
    private byte[] pcm = new byte[0];
    private int pcmIndex;

    public M4aContainer(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            final MP4Container mp4 = new MP4Container(file);
            final AppleLosslessBox cookie = findCookie(mp4);
            if (cookie == null) {
                // AacInputStream opens the path itself, so this handle is closed first.
                file.close();
                aac = new AacInputStream(path);
                return;
            }
            // The first track of the movie is the one decoded.
            alacTrack = mp4.getMovie().getTracks().get(0);
            alac = new AlacDecodeContext();
            // the sample entry 'alac' (36 bytes) holds the cookie box 'alac' (12 bytes of header)
            final byte[] bytes = new byte[24];
            // The config bytes start 48 bytes past the box's offset, after both headers.
            file.seek(cookie.getOffset() + 48);
            file.readFully(bytes);
            alac.setConfig(new AlacConfig(ByteBuffer.wrap(bytes)));
            final AlacConfig config = alac.getConfig();
            // Two channels of 16-bit samples give 4 bytes per frame.
            final int frameBytes = config.getChannels() * config.getSampleSize() / 8;
            // The duration in seconds times the rate, rounded: 180.5 s at 44100 gives 7,960,050
            // frames.
            final long frames = Math.round(mp4.getMovie().getDuration() * config.getSampleRate());
            // The track length is in whole seconds and the size in PCM bytes; the name is always
            // the literal No name.
            alacFormat = new MutableTrackInfo<>(config.getSampleRate(), BitDepth.fromBits(config.getSampleSize()),
                    config.getSampleRate() * frameBytes, config.getChannels(), SampleEncoding.INT,
                    (int) (frames / config.getSampleRate()), frames * frameBytes, "No name", 0, FileExtension.ALAC, null);
        } catch (IOException | RuntimeException ex) {
            // The file is closed on failure, and the error is wrapped unchecked because the
            // constructor declares none.
            if (file != null) {
                close();
            }
            throw new UncheckedIOException(new IOException("Cannot open " + path, ex));
        }
    }

    /** The sample entry of an ALAC track, which JAAD reads as an AppleLosslessBox. */
    private static AppleLosslessBox findCookie(MP4Container mp4) {
        // Boxes are taken from the front and children added at the back, so the search is
        // breadth-first and returns the first ALAC entry found that way.
        final Deque<Box> boxes = new ArrayDeque<>(mp4.getBoxes());
        while (!boxes.isEmpty()) {
            final Box box = boxes.pop();
            if (box instanceof AppleLosslessBox) {
                return (AppleLosslessBox) box;
            }
            boxes.addAll(box.getChildren());
        }
        return null;
    }

    public int readBytes(byte[] buffer, int offset, int length) {
        if (aac != null) {
            // On the AAC path all reading goes to the AAC stream.
            return aac.read(buffer, offset, length);
        }
        int read = 0;
        try {
            while (read < length) {
                if (pcmIndex >= pcm.length) {
                    if (!alacTrack.hasMoreFrames()) {
                        break;
                    }
                    // One frame is decoded per refill; leftover bytes carry over to the next call.
                    pcm = alac.getDecoder().decodeFrame(alacTrack.readNextFrame().getData(), alac.getConfig());
                    pcmIndex = 0;
                }
                final int count = Math.min(length - read, pcm.length - pcmIndex);
                System.arraycopy(pcm, pcmIndex, buffer, offset + read, count);
                pcmIndex += count;
                read += count;
            }
        } catch (IOException ex) {
            // An error ends the read early; the bytes copied before it are still returned and the
            // error is kept in the decode context.
            alac.setError(true);
            alac.setErrorMessage(ex.getMessage());
        }
        return read;
    }

    public MetaInformation getStreamMetaData() {
        return aac != null ? aac.getPcmFormat() : alacFormat;
    }

    public void close() {
        if (aac != null) {
            aac.stopDecodeThread();
        }
        try {
            file.close();
        } catch (IOException ex) {
            // already closed
        }
    }
}
