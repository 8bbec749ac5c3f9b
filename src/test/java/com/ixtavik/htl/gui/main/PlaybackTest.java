/*
 * Plays generated WAV files through PlaybackTask and TrackPlayer into a sound line that appends
 * its output to a capture file, then checks the captured bytes, their pacing and the track state.
 * Each test points the soundcard.capture property at its own temporary file before any line opens.
 * It then builds a player from settings that differ only in volume and waits on the playback
 * listener, which reports whether the end of the file was reached. The last test instead drives
 * the main window through ListTest's reflective helpers, to check that a track is cut at 30
 * seconds and the next one plays.
 */
package com.ixtavik.htl.gui.main;

import static com.ixtavik.htl.gui.main.ListTest.call;
import static com.ixtavik.htl.gui.main.ListTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.SourceDataLine;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.audio.FileExtension;
import app.audio.MixerScanner;
import app.audio.TestFiles;
import app.audio.TrackPlayer;
import app.audio.TranscodeException;
import app.audio.PlaybackTask;

class PlaybackTest {

    @TempDir
    Path dir;

    private static EncodingSettings settings(double volumeDb) {
        return new EncodingSettings(0, 0, true, false, false, null, "[name]", FileExtension.WAV, 5, volumeDb);
    }

    /**
     * The property is global and stays set after a test, so every test that reads output calls
     * this before a line opens; lines append to the file, so a fresh temporary path keeps other
     * tests' bytes out of the count.
     */
    private Path capture() {
        final Path file = dir.resolve("line.pcm");
        System.setProperty("soundcard.capture", file.toString());
        return file;
    }

    private static TrackEntry entry(File file) {
        return new TrackEntry(file, file.toPath(), SampleRate.HZ_44100, app.audio.BitDepth.BIT_16, 1);
    }

    /** Plays the track to its end, or until it stops; tells whether it reached the end. */
    private static boolean play(TrackEntry entry, double volumeDb) throws Exception {
        final PlaybackTask task = new PlaybackTask(new TrackPlayer(entry, settings(volumeDb)));
        final CountDownLatch finished = new CountDownLatch(1);
        // A one-element array lets the listener, which runs on another thread, hand back its flag;
        // it is written before countDown, so a successful await makes the value visible here.
        final boolean[] endOfFile = new boolean[1];
        task.setPlaybackListener(end -> {
            endOfFile[0] = end;
            finished.countDown();
        });
        task.play();
        // Bounded wait: a track that never reports its end fails the test instead of hanging it.
        assertTrue(finished.await(10, TimeUnit.SECONDS), "the track ends");
        return endOfFile[0];
    }

    @Test
    void aTrackPlaysIntoTheLineScaledByTheVolume() throws Exception {
        final Path line = capture();
        final long[] tone = TestFiles.sine(1000, 0.5, 44100, 22050, 16);
        final File file = TestFiles.wav(dir.resolve("p.wav").toFile(), 44100, 16, 2, 22050);
        final TrackEntry entry = entry(file);
        assertTrue(play(entry, -6.0));
        final ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(line)).order(ByteOrder.LITTLE_ENDIAN);
        // 22050 frames of two 16-bit channels take 4 bytes each, 88200 bytes, so nothing was
        // dropped or padded.
        assertEquals(tone.length * 4, pcm.capacity());
        // bypassed, the effect plays at 0.55 of the volume
        final double gain = Math.pow(10, -6.0 / 20) * 0.55;
        for (int i = 0; i < tone.length; i++) {
            assertEquals(tone[i] * gain, pcm.getShort(), 2.0, "left " + i);
            assertEquals(tone[i] * gain, pcm.getShort(), 2.0, "right " + i);
        }
        assertEquals(0, entry.getPlayerProgress(), "the progress resets when the track stops");
    }

    @Test
    void aRateAboveTheCardsPlaysReducedAndOneTooHighStops() throws Exception {
        final Path line = capture();
        assertTrue(MixerScanner.findMatchingMixers(SourceDataLine.class, new int[] {44100}, new int[] {2},
                new app.audio.BitDepth[] {app.audio.BitDepth.BIT_16}, false).stream()
                .anyMatch(mixer -> mixer.getChannelCounts().contains(2)), "the card takes 44.1 kHz stereo");
        // 384 kHz plays at 192 kHz and 16 bit, every second frame of an odd number of them
        assertTrue(play(entry(TestFiles.wav(dir.resolve("h.wav").toFile(), 384000, 24, 2, 385)), 0));
        // Frames 0, 2, ..., 384 of the 385 give 193, each written as 4 bytes of 16-bit stereo, 772
        // bytes in all.
        assertEquals(193 * 4, Files.size(line));
        // at 768 kHz even the reduced rate is too high for the card: the track stops unplayed
        assertFalse(play(entry(TestFiles.wav(dir.resolve("x.wav").toFile(), 768000, 24, 2, 385)), 0));
        // The size is unchanged, so the refused track wrote nothing to the line.
        assertEquals(193 * 4, Files.size(line));
    }

    @Test
    void pauseHoldsTheLineAndResumeGoesOn() throws Exception {
        final Path line = capture();
        final File file = TestFiles.wav(dir.resolve("p.wav").toFile(), 44100, 16, 2, 44100 * 3);
        final TrackEntry entry = entry(file);
        final PlaybackTask task = new PlaybackTask(new TrackPlayer(entry, settings(0)));
        final CountDownLatch finished = new CountDownLatch(1);
        task.setPlaybackListener(end -> finished.countDown());
        task.play();
        // After 1.2 s of a 3 s track, playback is partway through; the line runs at most half a
        // second ahead of the clock, so not all bytes are out yet.
        Thread.sleep(1200);
        task.pause();
        assertTrue(entry.isPlaying());
        assertTrue(entry.getPlayerProgress() > 0, "the progress column moves");
        // A write already under way may still land, so the size is taken only after 300 ms and
        // must then hold through another 800 ms.
        Thread.sleep(300);
        final long paused = Files.size(line);
        Thread.sleep(800);
        assertEquals(paused, Files.size(line));
        // The whole track is 44100 x 3 frames x 4 bytes, 529200 bytes; a paused size below that
        // shows the pause cut in before the end, and the check after resume shows the rest
        // arrived.
        assertTrue(paused < 44100 * 3 * 4);
        task.resume();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(44100 * 3 * 4, Files.size(line));
    }

    @Test
    void aFileThatCannotBePlayedIsRefused() throws Exception {
        final File text = dir.resolve("t.wav").toFile();
        Files.writeString(text.toPath(), "text");
        // A text file with a .wav name is refused while the player is built, before any playback
        // starts.
        assertThrows(TranscodeException.class, () -> new TrackPlayer(entry(text), settings(0)));
    }

    @Test
    void theFreeModeEndsATrackAfter30SecondsAndTheNextOnePlays() throws Exception {
        final Path line = capture();
        final MainFrame frame = ListTest.frame();
        call(frame, "clearButtonActionPerformed", (Object) null);
        // 32 s at 8 kHz is longer than 30 s, so the cut ends this track, not the end of its file.
        final File first = TestFiles.wav(dir.resolve("a.wav").toFile(), 8000, 16, 1, 8000 * 32);
        final File second = TestFiles.wav(dir.resolve("b.wav").toFile(), 44100, 16, 1, 44100 * 2);
        final TrackTableModel model = ListTest.load(frame, 2, first, second);
        call(frame, "playButtonActionPerformed", (Object) null);
        Thread.sleep(2000);
        assertEquals(JobState.PLAYING, model.getTrack(0).getState());
        // Polls every 100 ms for up to 40 s, enough for the 30 s cut plus start-up.
        for (int i = 0; i < 400 && !model.getTrack(1).isPlaying(); i++) {
            Thread.sleep(100);
        }
        assertTrue(model.getTrack(1).isPlaying(), "the next track plays");
        assertEquals(JobState.PENDING, model.getTrack(0).getState());
        call(frame, "stopButtonActionPerformed", (Object) null);
        Thread.sleep(1000);
        assertTrue(((javax.swing.JButton) field(frame, "playButton")).isVisible());
        // 30 seconds of the first track, as 16-bit stereo at 8 kHz
        assertTrue(Files.size(line) >= 30L * 8000 * 4, "size " + Files.size(line));
        // The upper bound allows one more second of the first track plus all of the second: 31 x
        // 32000 + 2 x 176400 bytes, as 44.1 kHz 16-bit stereo takes 176400 bytes a second.
        assertTrue(Files.size(line) < 31L * 8000 * 4 + 2L * 44100 * 4, "size " + Files.size(line));
    }
}
