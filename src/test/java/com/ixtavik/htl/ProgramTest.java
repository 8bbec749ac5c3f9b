/*
 * Starts the program once through Program.start and polls the open windows to check that the main
 * window and the activation dialog appear while the licence state is FREE. A second test checks
 * that closing the main window deletes the temp folder. Both tests share the one running program,
 * so the closing test recreates the folder for the tests that come after it.
 */
package com.ixtavik.htl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.audio.ActivationDialog;
import app.audio.ActivationManager;
import app.audio.LicenseMode;
import com.ixtavik.htl.gui.main.MainFrame;

class ProgramTest {

    /**
     * Polls every 100 ms for up to 100 rounds, about ten seconds, because the windows open
     * asynchronously; it returns null on timeout, so the instanceof check fails instead of
     * throwing.
     */
    private static Window waitFor(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isVisible()) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    void startOpensTheMainWindowAndTheActivationDialogWhileFree() throws Exception {
        Program.start();
        assertTrue(waitFor(MainFrame.class) instanceof MainFrame, "main window");
        assertTrue(waitFor(ActivationDialog.class) instanceof ActivationDialog, "activation dialog");
        assertEquals(LicenseMode.FREE, ActivationManager.getInstance().getState());
        assertTrue(Files.isDirectory(HToLTranscoder.getTempDir()));
        // The bundled version string, the same one LicenceTest compares against.
        assertEquals("1.1.6.171104", HToLTranscoder.version.toString());
    }

    @Test
    void closingTheWindowDeletesTheTempFolder() throws Exception {
        Program.start();
        final Frame frame = (Frame) waitFor(MainFrame.class);
        Files.createTempFile(HToLTranscoder.getTempDir(), "left", ".tmp");
        final MainFrame probe = Arrays.stream(Frame.getFrames()).filter(MainFrame.class::isInstance)
                .map(MainFrame.class::cast).findFirst().orElseThrow();
        // The first window listener's windowClosing is called directly on the event thread, so its
        // cleanup has finished when invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> probe.getWindowListeners()[0]
                .windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertFalse(Files.exists(HToLTranscoder.getTempDir()));
        // Recreates the folder because later tests in the same JVM use the same temp dir.
        Files.createDirectories(HToLTranscoder.getTempDir());
    }
}
