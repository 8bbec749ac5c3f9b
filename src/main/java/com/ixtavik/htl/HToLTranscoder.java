/*
 * Starts the application. main raises the thread priority, roots a TempFileCache in a lazily
 * created temp directory and, on Windows, sets the Windows look and feel. It then builds the main
 * window and about dialog, and on macOS loads a plugin jar whose callback opens the about dialog.
 * Finally it installs the activation dialog and starts a thread that passes the "-k" argument to
 * the activation manager. All of this shares static fields, so aboutDialog, args and the
 * activation dialog are each set before the code that reads them runs.
 */
package com.ixtavik.htl;

import com.ixtavik.appleHandler.IHandlerCallback;
import com.ixtavik.appleHandler.IPlugin;
import com.ixtavik.htl.gui.main.MainFrame;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import app.audio.AboutDialog;
import app.audio.ActivationDialog;
import app.audio.ActivationManager;
import app.audio.FourPartVersionScheme;
import app.audio.PlatformUtils;
import app.audio.TempFileCache;
import app.audio.VersionNumber;

/** A program that converts high-resolution PCM files to lossless compressed audio files. */
public class HToLTranscoder {

	private static final ActivationManager activationManager = ActivationManager.getInstance();
	private static TempFileCache workspace;
	/**
	 * Created once by getTempDir; stays null if creation failed, so a later call tries again.
	 */
	private static Path tempDir;
	/**
	 * Copy of the command-line arguments, read by the activation thread.
	 */
	private static String[] args;
	private static MainFrame mainFrame;
	private static AboutDialog aboutDialog;
	
	/**
	 * The static block below sets the components to 1, 1, 6 and 171104.
	 */
	public static final VersionNumber version = new VersionNumber(new FourPartVersionScheme());
    static {
    	version.setComponent(0,1);
    	version.setComponent(1,1);
    	version.setComponent(2,6);
    	version.setComponent(3,171104);
    }

	public static void main(String[] args) {

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		// The cache is rooted in the same directory that getTempDir keeps returning later.
		workspace = new TempFileCache(getTempDir()); 
		
		if (PlatformUtils.isWindows()) {
			try {
				// If this fails the default look and feel stays in place and startup continues.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			}
		}

		// start MainFrame application
		mainFrame = new MainFrame();
		
		// Built before the macOS handler is registered, so the about callback never sees a null
		// dialog.
		aboutDialog = new AboutDialog(mainFrame, true);
		
		// Set before runArgumentJob, whose thread reads this field.
		HToLTranscoder.args = args.clone();
		
		if (PlatformUtils.isMac()) {
			try {
				
				// A relative path, resolved against the working directory; if loading fails,
				// startup continues without the about handler.
				File file = new File("lib/AppleAbout.jar");
				URL[] jars = {file.toURI().toURL()};
				URLClassLoader loader = URLClassLoader.newInstance(jars);
				Class<?> loadClass = loader.loadClass("com.ixtavik.appleHandler.HandlerPlugin");
				IPlugin plugin = (IPlugin)loadClass.newInstance();
				plugin.addHandler(new IHandlerCallback() {
					
					@Override
					public void aboutHandlerCall() {
						HToLTranscoder.showAboutDialog();
					}
				});
				
			} catch (ClassNotFoundException | MalformedURLException | InstantiationException | IllegalAccessException e) {}
			
		}
		
		// Must be installed before runArgumentJob, because its thread calls showDialog.
		activationManager.setDialog(new ActivationDialog(mainFrame, true, "XI-0008", "(HP-[D|I]-"
				+ "[\\w]{8}-[\\w]{4}-[\\w]{4}-[\\w]{4}-[\\w]{12})", activationManager));
		runArgumentJob();
				
		mainFrame.setVisible(true);
		
	}
	
	public static void runArgumentJob() {
		// Runs on its own thread so main goes on to show the window; the key path is null when
		// "-k" is absent.
		Thread activation = new Thread(new Runnable() {
			@Override
			public void run() {
				activationManager.setKeyPath(getArgValue("-k", args));
				activationManager.showDialog();
			}
		});
		activation.start();
	}
	
	public static void showAboutDialog() {
		// Runs on a new thread so the caller, such as the macOS callback, returns at once.
		Thread about = new Thread(new Runnable() {
			@Override
			public void run() {
				aboutDialog.setVisible(true);
			}
		});
		about.start();
	}
	
	private static String getArgValue(String key, String[] args) {
		// Only the first occurrence counts: {"-k","a.key"} gives index 0 and returns "a.key",
		// while {"-k"} fails 1 <= 0+1 and returns null.
		int index = Arrays.asList(args).indexOf(key);
		if(index < 0 || args.length <= index + 1) return null;
		return args[index + 1];
	}
	
    /**
     * Synchronized so concurrent first calls create one directory; on IOException it logs and
     * returns null.
     */
    public static synchronized Path getTempDir() {
    	
    	if(tempDir == null) {
			try {
				tempDir = Files.createTempDirectory("_hpx");
			} catch (IOException e) {
				Logger.getLogger(HToLTranscoder.class.getName()).log(Level.SEVERE, "Cannot create the temporary folder", e);
			}
    	}
    	return tempDir;
    }

	/**
	 * Null until main has run.
	 */
	public static TempFileCache getWorkspace() {
		return workspace;
	}
	
}
