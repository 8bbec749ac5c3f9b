/*
 * Tests AudioDecoder across WAV, AIFF, FLAC, ALAC and AAC in M4A, MP3, DSF and DSDIFF with and
 * without DST. Lossless formats are compared sample for sample against a reference decode. Lossy
 * ones are checked by length and by a tone amplitude measured with a single-frequency correlation.
 * DSD files are checked by output rate, depth, length and level. Other tests check that unreadable
 * files are refused, that an AAC stream releases its file handle, that a DST stream cut short
 * still ends, and that a FLAC cue track with 200 index points is read completely.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.jflac.io.BitInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DecodeTest {

    /**
     * JUnit gives each test a fresh temporary directory here.
     */
    @TempDir
    Path dir;

    /** The decoder as the program builds it, with its openers in their order. */
    static AudioDecoder decoder() {
        // The openers are passed in this order, and DsdFileSource is set to a 352800 Hz output,
        // which the DSD tests check.
        return new AudioDecoder(new WavFileSource(), new AiffFileSource(), new Mp3FileSource(), new WaveFileSource(),
                new FlacCodec(), new M4aDecoder(), new DsdFileSource(352800));
    }

    /** All left-channel samples of a file, read through AudioDecoder.readBlock. */
    static double[] decode(File file) throws TranscodeException {
        final AudioDecoder decoder = decoder();
        assertTrue(decoder.open(file.getAbsolutePath()), "opens " + file.getName());
        double[] all = new double[0];
        AudioBlock block;
        // Reads 1000-frame blocks until null and appends only the first getFrameCount values of
        // each.
        while ((block = decoder.readBlock(1000)) != null) {
            final double[] grown = java.util.Arrays.copyOf(all, all.length + block.getFrameCount());
            System.arraycopy(block.getLeft(), 0, grown, all.length, block.getFrameCount());
            all = grown;
            // This also holds for mono fixtures, so the decoder must give a mono file the same
            // samples on both sides.
            assertArrayEquals(java.util.Arrays.copyOf(block.getLeft(), block.getFrameCount()),
                    java.util.Arrays.copyOf(block.getRight(), block.getFrameCount()), "both channels carry the tone");
        }
        // Releases the decoder's open source.
        decoder.reset();
        return all;
    }

    File fixture(String name) throws IOException {
        final Path file = dir.resolve(name);
        // Copies a classpath resource from /audio into the temporary directory.
        Files.copy(getClass().getResourceAsStream("/audio/" + name), file, StandardCopyOption.REPLACE_EXISTING);
        return file.toFile();
    }

    /** How many of this process's file handles are open on the file (Linux). */
    static long handlesOn(File file) throws IOException {
        final Path target = file.getCanonicalFile().toPath();
        // Lists /proc/self/fd and counts links that resolve to the file's canonical path. This
        // needs a Linux procfs.
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(target);
                } catch (IOException ex) {
                    // An entry that cannot be read, for example one closed in the meantime, counts
                    // as no match.
                    return false;
                }
            }).count();
        }
    }

    /** Amplitude of a frequency in the samples (Goertzel). */
    public static double amplitude(double[] samples, int from, int to, double frequency, int rate) {
        // Correlates with a cosine and a sine at the frequency. 2 × hypot / n gives the peak
        // amplitude of that component: a sine of amplitude A correlates to A·n/2, which returns A.
        final double w = 2 * Math.PI * frequency / rate;
        double re = 0;
        double im = 0;
        for (int i = from; i < to; i++) {
            re += samples[i] * Math.cos(w * i);
            im += samples[i] * Math.sin(w * i);
        }
        return 2 * Math.hypot(re, im) / (to - from);
    }

    @Test
    void wavDecodesToItsOwnSamples() throws Exception {
        final long[] tone = TestFiles.sine(1000, 0.5, 44100, 4410, 16);
        final double[] decoded = decode(TestFiles.wav(dir.resolve("t.wav").toFile(), 44100, 16, 2, tone));
        assertEquals(tone.length, decoded.length);
        for (int i = 0; i < tone.length; i++) {
            // Zero tolerance: each decoded 16-bit sample must be the written integer divided by
            // 32768 exactly.
            assertEquals(tone[i] / 32768.0, decoded[i], 0.0, "sample " + i);
        }
    }

    @Test
    void extensibleWavAiffFlacAndAlacDecodeBitExact() throws Exception {
        final double[] reference = decode(fixture("tone24.wav"));
        // 9600 frames are 0.2 s at 48000 Hz, and the 1000 Hz tone must measure 0.5.
        assertEquals(9600, reference.length);
        assertEquals(0.5, amplitude(reference, 0, 9600, 1000, 48000), 0.001);
        for (String name : new String[] {"tone24.aiff", "tone24.flac", "tone24.m4a"}) {
            // A delta of 0.0 makes AIFF, FLAC and ALAC bit-exact matches of the WAV decode.
            assertArrayEquals(reference, decode(fixture(name)), 0.0, name);
        }
        final double[] mono = decode(fixture("tone16.wav"));
        // 13230 frames are 0.3 s at 44100 Hz.
        assertEquals(13230, mono.length);
        for (String name : new String[] {"tone16.flac", "tone16.m4a"}) {
            assertArrayEquals(mono, decode(fixture(name)), 0.0, name);
        }
    }

    @Test
    void mp3AndAacDecodeWithinTheCodecsLoss() throws Exception {
        for (String name : new String[] {"tone16.mp3", "tone16_aac.m4a", "tone16_aac_mono.m4a"}) {
            final double[] decoded = decode(fixture(name));
            // Lossy decodes may differ in length, so the length only has to be within 4000 frames
            // of 13230.
            assertTrue(Math.abs(decoded.length - 13230) < 4000, name + " length " + decoded.length);
            // The level is measured on frames 3000 to 12000, away from the edges, and the 3000 Hz
            // component must be nearly absent.
            assertEquals(0.5, amplitude(decoded, 3000, 12000, 1000, 44100), 0.03, name);
            assertTrue(amplitude(decoded, 3000, 12000, 3000, 44100) < 0.01, name);
        }
        final File aac = dir.resolve("tone16_aac.m4a").toFile();
        // Waits up to 50 × 20 ms, one second in all, for the handle to close.
        for (int i = 0; i < 50 && handlesOn(aac) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, handlesOn(aac), "the AAC stream closes its file");
    }

    @Test
    void filesThatNoFormatTakesAreRefused() throws Exception {
        final File text = dir.resolve("notes.wav").toFile();
        Files.writeString(text.toPath(), "not audio, only text");
        final AudioDecoder refused = decoder();
        // A text file with a .wav name is refused by open returning false, not by an exception.
        assertFalse(refused.open(text.getAbsolutePath()));
        assertNull(refused.readBlock(100), "a refused file has no blocks");
        assertNull(decoder().readBlock(100), "nor has a decoder that opened nothing");
        final File truncated = dir.resolve("cut.flac").toFile();
        // A file holding only the fLaC marker and two bytes must also be refused.
        Files.write(truncated.toPath(), new byte[] {'f', 'L', 'a', 'C', 0, 0});
        assertFalse(decoder().open(truncated.getAbsolutePath()));
        // An .ogg path throws TranscodeException instead of returning false.
        assertThrows(TranscodeException.class, () -> decoder().open(dir.resolve("x.ogg").toString()));
    }

    /** Decodes a DSD file and checks length, rate and the tone's level. */
    private void assertDsdTone(File file, int seconds) throws Exception {
        final AudioDecoder decoder = decoder();
        assertTrue(decoder.open(file.getAbsolutePath()));
        // DSD is always decoded to 352800 Hz, 24-bit PCM here.
        assertEquals(352800, decoder.getOutputFormat().getSampleRate());
        assertEquals(BitDepth.BIT_24, decoder.getOutputFormat().getBitDepth());
        assertEquals(seconds, decoder.getMetaData().getTrackLength());
        // Closed before decode opens the file again with a new decoder.
        decoder.reset();
        final double[] pcm = decode(file);
        // Each second of output is 352800 frames, whatever the DSD input rate.
        assertEquals(352800 * seconds, pcm.length);
        // a half-scale DSD sine is full scale PCM after the 6 dB DSD gain
        assertEquals(0.5 * Math.pow(10.0, 0.3), amplitude(pcm, 10000, pcm.length, 1000, 352800), 0.02);
        // 5000 Hz must be close to silent.
        assertTrue(amplitude(pcm, 10000, pcm.length, 5000, 352800) < 0.005);
    }

    @Test
    void dsfDecodesTo352800HzPcm() throws Exception {
        final int rate = 2822400;
        // A stereo file at 2822400 Hz and a mono file at twice that rate.
        assertDsdTone(TestFiles.dsf(dir.resolve("t.dsf").toFile(), rate, 2, TestFiles.modulate(1000, 0.5, rate, rate)), 1);
        final int rate128 = 2 * rate;
        assertDsdTone(TestFiles.dsf(dir.resolve("m.dsf").toFile(), rate128, 1, TestFiles.modulate(1000, 0.5, rate128, rate128)), 1);
    }

    @Test
    void dsdiffDecodesTo352800HzPcmAndDstKeepsItsLength() throws Exception {
        final int rate = 5644800;
        assertDsdTone(TestFiles.dff(dir.resolve("t.dff").toFile(), rate, 1, TestFiles.modulate(1000, 0.5, rate, rate), false), 1);
        final int rate64 = 2822400;
        assertDsdTone(TestFiles.dff(dir.resolve("s.dff").toFile(), rate64, 2, TestFiles.modulate(1000, 0.5, rate64, rate64), false), 1);
        // The DST file holds all-false bits, and its decoded length must come to 705600 frames.
        final double[] dst = decode(TestFiles.dff(dir.resolve("d.dff").toFile(), rate64, 2, new boolean[2 * rate64], true));
        assertEquals(2 * 352800, dst.length);
    }

    @Test
    void aBrokenChunkIsRefused() throws Exception {
        final int rate = 2822400;
        final File file = TestFiles.dff(dir.resolve("b.dff").toFile(), rate, 2, TestFiles.modulate(1000, 0.5, rate, rate / 10), false);
        final byte[] bytes = Files.readAllBytes(file.toPath());
        // Finds the FS chunk. 12 skips its four-byte id and eight-byte size, and index 3 is the
        // last byte of the rate field.
        final int fs = new String(bytes, "ISO-8859-1").indexOf("FS  ");
        bytes[fs + 12 + 3] = 1; // a sample rate that is no multiple of 44100
        Files.write(file.toPath(), bytes);
        // The broken rate must be refused by the factory, the reader and the decoder alike.
        assertFalse(new DsdiffFileFactory().canRead(file));
        assertThrows(DecodeException.class, () -> new DsdiffFileReader().parse(file));
        assertFalse(decoder().open(file.getAbsolutePath()));
    }

    @Test
    void aDstStreamThatBreaksOffWhileItsQueueIsFullEnds() throws Exception {
        final int rate = 2822400;
        final File file = TestFiles.dff(dir.resolve("cut.dff").toFile(), rate, 2, new boolean[17 * rate / 75], true);
        final DsdiffFileReader parsed = new DsdiffFileReader();
        parsed.parse(file);
        final DsdiffDstDataChunk chunk = parsed.getChunk(DsdiffDstDataChunk.class);
        // the 17th frame loses its last bytes, when the 16 before it fill the frame queue
        try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
            // Cuts the last two bytes off the file, which lie in the final frame.
            cut.setLength(cut.length() - 2);
        }
        final ThreadedDecoder decoder = new ThreadedDecoder(file, chunk.getDataOffset(), chunk.getDataLength(), rate, 2);
        // Gives the worker time to fill the 16-slot queue and block before reading starts.
        Thread.sleep(500);
        final long[] total = {0};
        // The loop only ends once the worker, after its failed read, gets room to queue the end
        // marker. The timeout catches a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            final byte[] buffer = new byte[4096];
            for (int read; (read = decoder.read(buffer, 0, buffer.length)) > 0;) {
                total[0] += read;
            }
        });
        decoder.stop();
        // Only the 16 whole frames arrive: 2822400 / 75 = 37632 samples, / 8 × 2 channels = 9408
        // bytes each, 150528 in all.
        assertEquals(16L * rate / 75 / 8 * 2, total[0]);
    }

    @Test
    void aCueSheetTrackKeepsAllItsIndexPoints() throws Exception {
        // 36 header bytes, 200 index points of 12 bytes each, then one sentinel byte.
        final ByteBuffer track = ByteBuffer.allocate(36 + 200 * 12 + 1);
        // offset, number, ISRC, type and pre-emphasis bits with the reserved ones, 200 index points
        track.putLong(588).put((byte) 1).put(new byte[12 + 14]).put((byte) 200);
        for (int i = 0; i < 200; i++) {
            // Each index point is an 8-byte offset, a one-byte number and three reserved bytes.
            track.putLong(i * 588L).put((byte) i).put(new byte[3]);
        }
        track.put((byte) 0x5A);
        final BitInputStream reader = new BitInputStream(new ByteArrayInputStream(track.array()));
        final CueTrack header = new CueTrack(reader);
        assertEquals(200, header.indices.length);
        // The sentinel must come next, which shows that CueTrack consumed exactly the bytes of all
        // 200 points.
        assertEquals(0x5A, reader.readRawUInt(8), "the stream stays in step");
    }
}
