/*
 * Runs whole conversions through the main window: it sets the controls reflectively, presses Start
 * and polls the controlsLocked field until the batch ends, then decodes each output and compares
 * its length and tone level with the source. Other tests cover the file name template rules, the
 * workspace handing back a transfer file, the reverb effect's peak scaling, and reading a
 * serialized settings file through the window's class filter. Every conversion shares the single
 * program window from ListTest.frame, so each one clears the track list first and writes into its
 * own temporary output folder.
 */
package com.ixtavik.htl.gui.main;

import static com.ixtavik.htl.gui.main.ListTest.call;
import static com.ixtavik.htl.gui.main.ListTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.audio.AudioBlock;
import app.audio.FileExtension;
import app.audio.AudioDecoder;
import app.audio.FileAudioSource;
import app.audio.FileNameParser;
import app.audio.FlacCompressionLevel;
import app.audio.ReverbEffect;
import app.audio.SettingsModel;
import app.audio.TempFileCache;
import app.audio.TestFiles;
import app.audio.ThreadMode;
import com.ixtavik.htl.HToLTranscoder;

class ConvertTest {

    @TempDir
    Path dir;

    /** Sets the controls as a user does, presses Start and waits until the batch ends. */
    private TrackTableModel convert(FileExtension format, ThreadMode mode, String template, File... sources) throws Exception {
        final MainFrame frame = ListTest.frame();
        // Clearing first keeps tracks from earlier tests out of this batch and out of the row
        // indices checked afterwards.
        call(frame, "clearButtonActionPerformed", (Object) null);
        // Returns once the list has one row per source, or after the load timeout.
        final TrackTableModel model = ListTest.load(frame, sources.length, sources);
        final Path out = Files.createDirectories(dir.resolve("out"));
        // Swing components are changed on the event thread, and invokeAndWait ensures every
        // setting is in place before the handlers below read them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JCheckBox) field(frame, "outputPathCheckBox")).setSelected(true);
                ((JTextField) field(frame, "outputPathField")).setText(out.toString());
                ((JTextField) field(frame, "grammarField")).setText(template);
                ((JComboBox<?>) field(frame, "outputFormatCombo")).setSelectedItem(format);
                ((JComboBox<?>) field(frame, "compressionLevelCombo")).setSelectedItem(FlacCompressionLevel.FLAC_8);
                ((JComboBox<?>) field(frame, "threadModeCombo")).setSelectedItem(mode);
            } catch (Exception ex) {
                // The Runnable cannot throw checked reflection exceptions, so they are wrapped;
                // invokeAndWait then reports the failure to the test as an
                // InvocationTargetException.
                throw new IllegalStateException(ex);
            }
        });
        // setText raises no key event, so the handler that reacts to typing in the path field is
        // run by hand.
        call(frame, "outputPathFieldKeyReleased", (Object) null);
        call(frame, "startButtonActionPerformed", (Object) null);
        // Polls every 100 ms for at most 600 rounds, about one minute, while controlsLocked is
        // true; if time runs out, the model is returned anyway and the state checks fail.
        for (int i = 0; i < 600 && field(frame, "controlsLocked").equals(Boolean.TRUE); i++) {
            Thread.sleep(100);
        }
        return model;
    }

    /**
     * Decodes a WAV, AIFF or FLAC file in blocks of up to 1024 frames and collects only the left
     * channel; a null block from readBlock marks the end.
     */
    private static double[] left(File file) throws Exception {
        final AudioDecoder decoder = new AudioDecoder(new app.audio.WavFileSource(), new app.audio.AiffFileSource(),
                new app.audio.FlacCodec());
        assertTrue(decoder.open(file.getAbsolutePath()), file.getName());
        final ArrayList<Double> samples = new ArrayList<>();
        AudioBlock block;
        while ((block = decoder.readBlock(1024)) != null) {
            for (int i = 0; i < block.getFrameCount(); i++) {
                samples.add(block.getLeft()[i]);
            }
        }
        decoder.reset();
        return samples.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /** The output keeps the length and carries the source's tone through the effect. */
    private void assertConverted(File output, File source, int rate) throws Exception {
        final double[] in = left(source);
        final double[] out = left(output);
        // Equal frame counts mean the conversion neither dropped nor padded samples.
        assertEquals(in.length, out.length, output.getName());
        // Measures the 1 kHz component, the frequency TestFiles.wav writes.
        final double tone = app.audio.DecodeTest.amplitude(out, 0, out.length, 1000, rate);
        final double ratio = tone / app.audio.DecodeTest.amplitude(in, 0, in.length, 1000, rate);
        // The band 0.3 to 1.2 allows for the level change of the effect applied during conversion;
        // for example, a half-scale input sine that comes out at quarter scale gives 0.5 and
        // passes.
        assertTrue(ratio > 0.3 && ratio < 1.2, output.getName() + " level " + ratio);
        // The component at 3 kHz, a harmonic of the tone, must stay under 2 percent of the tone,
        // so a distorted sine fails.
        assertTrue(app.audio.DecodeTest.amplitude(out, 0, out.length, 3000, rate) < 0.02 * tone, output.getName());
    }

    @Test
    void convertsToWavInSingleThreadMode() throws Exception {
        // 9600 frames at 96 kHz is 0.1 s of stereo 24-bit audio.
        final File source = TestFiles.wav(dir.resolve("w.wav").toFile(), 96000, 24, 2, 9600);
        // With the template [name]-[rate], w.wav at 96000 Hz is expected to become w-96.0kHz.wav.
        final TrackTableModel model = convert(FileExtension.WAV, ThreadMode.SINGLETHREAD, "[name]-[rate]", source);
        assertEquals(JobState.FINISHED, model.getTrack(0).getState());
        assertConverted(dir.resolve("out/w-96.0kHz.wav").toFile(), source, 96000);
    }

    @Test
    void convertsToAiffAndGivesAnExistingNameAUniqueOne() throws Exception {
        final File source = TestFiles.wav(dir.resolve("a.wav").toFile(), 44100, 16, 1, 4410);
        Files.createDirectories(dir.resolve("out"));
        // A file already holding the target name a.aiff must stay untouched, and the converter is
        // expected to write a 1.aiff instead.
        Files.writeString(dir.resolve("out/a.aiff"), "taken");
        // Five sources in multithread mode; the four extra ones have 4800, 9600, 14400 and 19200
        // frames, so their jobs end at different times.
        final File[] sources = {source, null, null, null, null};
        for (int i = 1; i < sources.length; i++) {
            sources[i] = TestFiles.wav(dir.resolve("more" + i + ".wav").toFile(), 48000, 24, 2, 4800 * i);
        }
        final TrackTableModel model = convert(FileExtension.AIFF, ThreadMode.MULTITHREAD, "[name]", sources);
        for (int i = 0; i < sources.length; i++) {
            assertEquals(JobState.FINISHED, model.getTrack(i).getState(), "row " + i);
        }
        assertEquals("taken", Files.readString(dir.resolve("out/a.aiff")));
        assertConverted(dir.resolve("out/a 1.aiff").toFile(), source, 44100);
    }

    @Test
    void convertsToFlacAndCutsTheFreeModeAt30Seconds() throws Exception {
        final File shortSource = TestFiles.wav(dir.resolve("f.wav").toFile(), 44100, 16, 2, 8820);
        // 31 seconds at 8 kHz, one second over the free limit.
        final File longSource = TestFiles.wav(dir.resolve("long.wav").toFile(), 8000, 16, 1, 8000 * 31);
        final TrackTableModel model = convert(FileExtension.FLAC, ThreadMode.MULTITHREAD, "[name]", shortSource, longSource);
        assertEquals(JobState.FINISHED, model.getTrack(0).getState());
        assertConverted(dir.resolve("out/f.flac").toFile(), shortSource, 44100);
        // In the free state the output stops at 30 seconds, which is 240000 frames at 8 kHz.
        assertEquals(8000 * 30, left(dir.resolve("out/long.flac").toFile()).length);
    }

    @Test
    void aStoppedRunLeavesNoPartialFile() throws Exception {
        // 25 seconds of 192 kHz stereo 24-bit audio, long enough that the stop press lands while
        // the run is in progress.
        final File source = TestFiles.wav(dir.resolve("s.wav").toFile(), 192000, 24, 2, 192000 * 25);
        final MainFrame frame = ListTest.frame();
        // Pressing Start again after 1.5 s, while the batch runs, stops it; convert then returns
        // once the controls unlock.
        new Thread(() -> {
            try {
                Thread.sleep(1500);
                call(frame, "startButtonActionPerformed", (Object) null);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }).start();
        final TrackTableModel model = convert(FileExtension.WAV, ThreadMode.SINGLETHREAD, "[name]", source);
        // Gives the stopped run time to remove its partial output before the check.
        Thread.sleep(1000);
        assertFalse(Files.exists(dir.resolve("out/s.wav")));
        // A stopped track is expected to go back to PENDING, not FINISHED.
        assertEquals(JobState.PENDING, model.getTrack(0).getState());
    }

    /** Takes files from the workspace, as new tracks do, until it hands out the given one; false if it does not. */
    private static boolean handsOut(TempFileCache workspace, File file) throws IOException {
        // Tries up to 50 times; the files taken here are never given back, so each call uses up
        // workspace files.
        for (int i = 0; i < 50; i++) {
            if (workspace.acquire().equals(file)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void aTransferFileGoesBackToTheWorkspaceOnce() throws Exception {
        // Called only to start the program, so that the workspace exists.
        ListTest.frame();
        final TempFileCache workspace = HToLTranscoder.getWorkspace();
        final File transfer = workspace.acquire();
        // the conversion resets its source more than once
        final FileAudioSource source = new FileAudioSource(null, transfer);
        // The first reset gives the file back, so the workspace may hand it out again.
        source.reset();
        assertTrue(handsOut(workspace, transfer), "the next track may take the file");
        // A second reset of the same source must not give the file back again; otherwise two
        // tracks could be handed the same file.
        source.reset();
        assertFalse(handsOut(workspace, transfer), "while that track holds it, no other one is given it");
    }

    @Test
    void templateRules() {
        // Only the name Song is needed for the [name] tag, so the other arguments are null.
        final FileNameParser parser = new FileNameParser(null, null, "Song");
        assertTrue(parser.isValid("[name] [date] [filter] [rate]"));
        assertFalse(parser.isValid("[name] [unknown]"));
        // An empty template is rejected, just as an unknown tag is.
        assertFalse(parser.isValid(""));
        assertEquals("Song - x", parser.format("[name] - x"));
        // [date] gives a four-digit year, a two-digit month and a two-digit day joined by hyphens.
        assertTrue(parser.format("[date]").matches("\\d{4}-\\d{2}-\\d{2}"));
        // The filter tag is built from the first two settings values, R followed by 30 and D
        // followed by 40, while the flag arguments after them are true, false, false.
        assertEquals("R30D40", new FileNameParser(new EncodingSettings(30, 40, true, false, false, null, "[filter]",
                FileExtension.AIFF, 5, 0), "Song").format("[filter]"), "the conversion applies the effect whatever the box says");
    }

    @Test
    void aPeakOverFullScaleGivesTheScalingFactor() {
        final ReverbEffect effect = new ReverbEffect(44100);
        final double[] left = {0.2, -1.6, 0.3};
        final double[] right = {0.1, 0.4, -0.2};
        // Every block index returns copies of the same two arrays, so changing left[1] later
        // alters the next block.
        effect.setSource(new app.audio.BlockSource() {
            @Override
            public AudioBlock getBlock(int index) {
                return new AudioBlock(left.clone(), right.clone());
            }

            @Override
            public app.audio.MetaInformation getFormat() {
                return new app.audio.MutableTrackInfo<>(44100, app.audio.BitDepth.BIT_16, 0, 2, null, 0, 0, "", 0, FileExtension.WAV, null);
            }
        });
        effect.prepare();
        // While bypassed and transcoding, the first block must leave the factor at exactly 1.0.
        effect.setBypass(true);
        effect.setTranscoding(true);
        effect.nextBlock();
        assertEquals(1.0, effect.getScalingFactor(), 0.0, "the bypass measures no peak");
        effect.setBypass(false);
        effect.setStrength(0);
        effect.setStereoWidth(100);
        // The largest positive values are 0.3 left and 0.4 right, so a factor below 1/1.5 is only
        // reached if the magnitude of the -3.0 sample counts.
        left[1] = -3.0;
        effect.nextBlock();
        assertTrue(effect.getScalingFactor() < 1.0 / 1.5, "a negative peak counts: " + effect.getScalingFactor());
    }

    @Test
    void aSavedSettingsFileLoadsBackThroughTheFilter() throws Exception {
        final File file = dir.resolve("settings.htl").toFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A SettingsModel holding 12 and 34 is written with standard Java serialization.
            out.writeObject(new SettingsModel(12, 34));
        }
        // The filter method takes a FilterInfo and returns a Status; it is invoked with a null
        // target, so it has to be static.
        final Method check = MainFrame.class.getDeclaredMethod("checkSettingsClass", ObjectInputFilter.FilterInfo.class);
        check.setAccessible(true);
        // Wrapping the reflective call as an ObjectInputFilter makes the stream consult it for
        // each class it reads.
        final ObjectInputFilter filter = info -> {
            try {
                return (ObjectInputFilter.Status) check.invoke(null, info);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        };
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            in.setObjectInputFilter(filter);
            final SettingsModel settings = (SettingsModel) in.readObject();
            assertEquals(12, settings.getRaceValue());
            assertEquals(34, settings.getDelayValue());
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // An ArrayList takes the place of the settings object, and the filter must refuse it.
            out.writeObject(new ArrayList<>());
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            in.setObjectInputFilter(filter);
            // A class the filter refuses makes readObject throw InvalidClassException.
            assertThrows(InvalidClassException.class, in::readObject);
        }
    }

    /**
     * A local helper that delegates to JUnit, so assertThrows needs no static import.
     */
    private static void assertThrows(Class<? extends Exception> type, org.junit.jupiter.api.function.Executable call) {
        org.junit.jupiter.api.Assertions.assertThrows(type, call);
    }
}
