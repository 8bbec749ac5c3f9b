/*
 * Tests the main window's track list: a folder scan, dropped files, the delete and clear actions,
 * and the rule that marks tracks the chosen format cannot take. It also holds the helpers that
 * ConvertTest uses. frame finds the single main window of the program that Program.start launches,
 * field reads a private field by name, call runs a private handler on the event thread, and load
 * feeds files through the drop handler and waits for the rows. All tests share that one window, so
 * each begins by clearing the list.
 */
package com.ixtavik.htl.gui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.audio.FileExtension;
import app.audio.FileDropListener;
import app.audio.LoadingDialog;
import com.ixtavik.htl.Program;

class ListTest {

    @TempDir
    Path dir;

    /**
     * Starts the program if it is not running, then polls the frames every 100 ms for about ten
     * seconds; it throws instead of returning null, so callers fail with a clear message.
     */
    static MainFrame frame() throws Exception {
        Program.start();
        for (int i = 0; i < 100; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MainFrame) {
                    return (MainFrame) frame;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no main window");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared by the owner's own class, not inherited
        // ones.
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs one of the window's handlers on the event thread. */
    static void call(MainFrame frame, String handler, Object... args) throws Exception {
        // Methods are matched by name only and the first match is taken, so overloads are not told
        // apart and args must fit whichever one is found.
        final Method method = java.util.Arrays.stream(MainFrame.class.getDeclaredMethods())
                .filter(m -> m.getName().equals(handler)).findFirst().orElseThrow();
        method.setAccessible(true);
        // invokeAndWait blocks until the handler has run, so its effects are visible when call
        // returns; an exception inside comes back wrapped.
        SwingUtilities.invokeAndWait(() -> {
            try {
                method.invoke(frame, args);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    /** Adds files or folders as the Load button and a drop do, and waits for the scan. */
    static TrackTableModel load(MainFrame frame, int rows, File... files) throws Exception {
        final TrackTableModel model = (TrackTableModel) field(frame, "trackTableModel");
        final FileDropListener drop = (FileDropListener) field(frame, "dropHandler");
        for (File file : files) {
            // Each file or folder is passed to the drop handler, and refresh is called once after
            // all of them.
            drop.loadFile(file);
        }
        drop.refresh();
        // Polls up to 300 rounds of 100 ms, about 30 seconds, for the expected row count, then
        // waits half a second more as a margin.
        for (int i = 0; i < 300 && model.getRowCount() < rows; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        return model;
    }

    @Test
    void aFolderScanFillsTheListAndSkipsWhatNoFormatTakes() throws Exception {
        final MainFrame frame = frame();
        call(frame, "clearButtonActionPerformed", (Object) null);
        // Nested folders album/disc test that the scan reaches into subfolders.
        final Path folder = Files.createDirectories(dir.resolve("album/disc"));
        for (int i = 0; i < 6; i++) {
            // The a files are 22050 frames at 44.1 kHz, half a second, shown as 0:00:00; the b
            // files are three seconds of 96 kHz mono 24-bit audio, shown as 0:00:03.
            app.audio.TestFiles.wav(folder.resolve("a" + i + ".wav").toFile(), 44100, 16, 2, 22050);
            app.audio.TestFiles.wav(dir.resolve("album/b" + i + ".wav").toFile(), 96000, 24, 1, 96000 * 3);
        }
        // A file with a .wav name but text content must be skipped, so six a files plus six b
        // files give 12 rows.
        Files.writeString(dir.resolve("album/text.wav"), "only text");
        final TrackTableModel model = load(frame, 12, dir.resolve("album").toFile());
        assertEquals(12, model.getRowCount());
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Joins the first five columns: name, duration, rate, bit depth and state.
            rows.add(model.getValueAt(i, 0) + " " + model.getValueAt(i, 1) + " " + model.getValueAt(i, 2) + " "
                    + model.getValueAt(i, 3) + " " + model.getValueAt(i, 4));
        }
        assertTrue(rows.contains("a0.wav 0:00:00 44.1 kHz 16 bit Pending"), rows.toString());
        assertTrue(rows.contains("b5.wav 0:00:03 96.0 kHz 24 bit Pending"), rows.toString());
        assertTrue(rows.stream().noneMatch(row -> row.startsWith("text.wav")));
        // A track from album/disc keeps disc as the parent of its output path.
        assertEquals("disc", model.getTrack(rows.indexOf("a0.wav 0:00:00 44.1 kHz 16 bit Pending")).getOutputPath()
                .getParent().getFileName().toString());
        final LoadingDialog loading = (LoadingDialog) field(field(frame, "dropHandler"), "loadingDialog");
        assertEquals(loading.getSize().width, loading.getWidth(), "the loading dialog tells Swing its own width");
    }

    /** Drops the file as a file manager does, offering every action; gives the accepted one and the outcome. */
    private static Object[] dropFile(FileDropListener drop, File file) throws Exception {
        // Slot 0 receives the action passed to acceptDrop, and slot 1 receives the flag passed to
        // dropComplete.
        final Object[] result = new Object[2];
        final Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };
        // The event offers MOVE as the drop action while the source allows copy, move and link;
        // the overrides record which action the listener accepts and whether it reports
        // completion.
        SwingUtilities.invokeAndWait(() -> drop.drop(new DropTargetDropEvent(new DropTarget(new JLabel(), drop)
                .getDropTargetContext(), new Point(), DnDConstants.ACTION_MOVE,
                DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK) {
            private static final long serialVersionUID = 1L;

            @Override
            public void acceptDrop(int action) {
                result[0] = action;
            }

            @Override
            public Transferable getTransferable() {
                return files;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            @Override
            public void dropComplete(boolean success) {
                result[1] = success;
            }
        }));
        return result;
    }

    @Test
    void twoDropsInARowLinkEachFileOnce() throws Exception {
        final MainFrame frame = frame();
        call(frame, "clearButtonActionPerformed", (Object) null);
        final FileDropListener drop = (FileDropListener) field(frame, "dropHandler");
        final Object[] first = dropFile(drop, app.audio.TestFiles.wav(dir.resolve("d1.wav").toFile(), 44100, 16, 2, 4410));
        dropFile(drop, app.audio.TestFiles.wav(dir.resolve("d2.wav").toFile(), 44100, 16, 2, 4410));
        // Called with no files, load only refreshes and waits for the two dropped files to appear
        // as rows.
        final TrackTableModel model = load(frame, 2);
        assertEquals(DnDConstants.ACTION_LINK, first[0], "the originals are only linked, never moved");
        assertEquals(Boolean.TRUE, first[1], "the source hears that the drop is complete");
        assertEquals(2, model.getRowCount(), "each file is scanned once");
    }

    @Test
    void deleteDeleteFinishedDeleteAllClearAndTheFlacRule() throws Exception {
        final MainFrame frame = frame();
        call(frame, "clearButtonActionPerformed", (Object) null);
        final File[] files = new File[4];
        for (int i = 0; i < 4; i++) {
            files[i] = app.audio.TestFiles.wav(dir.resolve("t" + i + ".wav").toFile(), 48000, i == 3 ? 32 : 24, 2, 4800);
        }
        final TrackTableModel model = load(frame, 4, files);
        assertEquals(4, model.getRowCount());
        // Marks the first track finished by hand, so that Delete Finished removes exactly that
        // one.
        model.getTrack(0).setState(JobState.FINISHED);
        call(frame, "deleteFinishedMenuItemActionPerformed", (Object) null);
        assertEquals(3, model.getRowCount());
        // Selecting row 0 and deleting removes one more track, which is expected to leave a 24-bit
        // track in row 0 and the 32-bit one in row 1.
        call(frame, "setSelectedRow", 0);
        call(frame, "deleteMenuItemActionPerformed", (Object) null);
        assertEquals(2, model.getRowCount());

        final javax.swing.JComboBox<?> format = (javax.swing.JComboBox<?>) field(frame, "outputFormatCombo");
        SwingUtilities.invokeAndWait(() -> format.setSelectedItem(FileExtension.FLAC));
        // The handler runs after the selection, so it sees FLAC as the chosen format.
        call(frame, "outputFormatComboActionPerformed", (Object) null);
        assertEquals(JobState.PENDING, model.getTrack(0).getState(), "24 bit goes to FLAC");
        assertEquals(JobState.IGNORED, model.getTrack(1).getState(), "32 bit does not");
        // Switching back to WAV returns the 32-bit track to PENDING, so IGNORED follows the format
        // that is currently selected.
        SwingUtilities.invokeAndWait(() -> format.setSelectedItem(FileExtension.WAV));
        call(frame, "outputFormatComboActionPerformed", (Object) null);
        assertEquals(JobState.PENDING, model.getTrack(1).getState());

        call(frame, "deleteAllMenuItemActionPerformed", (Object) null);
        assertEquals(0, model.getRowCount());
        // After Delete All the list still accepts new files, and Clear then empties it as well.
        load(frame, 1, files[0]);
        assertEquals(1, model.getRowCount());
        call(frame, "clearButtonActionPerformed", (Object) null);
        assertEquals(0, model.getRowCount());
    }
}
