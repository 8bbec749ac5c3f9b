/*
 * Shows a file chooser suited to the operating system and passes the chosen files, together with
 * the dialog mode, to a callback. A single shared instance keeps options per owner object. After
 * each dialog, whether confirmed or cancelled, it stores the last directory back into those
 * options, so a later show(owner, callback) reopens there. Windows and every other non-Mac system
 * use Swing's JFileChooser. Mac uses AWT's FileDialog, with a system property switching it to
 * directory picking.
 */
package app.audio;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JFileChooser;

public class FileDialogHelper {

   private static final FileDialogHelper INSTANCE = new FileDialogHelper();

   public static FileDialogHelper getInstance() {
      return INSTANCE;
   }

   /**
    * Keyed by the owner object's equals and hashCode; the entry is the same options object the
    * dialog mutates.
    */
   private final HashMap<Object, FileChooserOptions> settingsByOwner = new HashMap<>(0);
   private final Object lock = new Object();

   /**
    * An owner with no stored options gets fresh defaults, which are then stored after the dialog
    * closes.
    */
   public void show(Object owner, FileConsumer callback) {
      FileChooserOptions settings = getSettings(owner);
      if (settings == null) {
         settings = new FileChooserOptions();
      }

      show(owner, settings, callback);
   }

   public void show(Object owner, FileChooserOptions settings, FileConsumer callback) {
      switch (PlatformUtils.getOsType()) {
         case WIN:
            showWinDialog(owner, settings, callback);
            break;
         case MAC:
            showMacDialog(owner, settings, callback);
            break;
         default:
            showDefaultDialog(owner, settings, callback);
            break;
      }
   }

   public FileChooserOptions getSettings(Object owner) {
      return settingsByOwner.get(owner);
   }

   public void putSettings(Object owner, FileChooserOptions settings) {
      settingsByOwner.put(owner, settings);
   }

   private void showWinDialog(Object owner, FileChooserOptions settings, FileConsumer callback) {
      // An empty path is passed when no directory has been remembered yet.
      JFileChooser fileChooser = new JFileChooser(settings.getCurrentPath() != null ? settings.getCurrentPath().toString() : "");
      fileChooser.setMultiSelectionEnabled(settings.isMultiSelectionEnabled());
      fileChooser.setFileSelectionMode(settings.getSelectionMode().getValue());
      fileChooser.setDialogType(settings.getDialogMode().getValue());

      // MIN_VALUE matches no JFileChooser result, so a dialog mode other than OPEN or SAVE shows
      // nothing and never calls back.
      int dialogResponse = Integer.MIN_VALUE;

      switch (settings.getDialogMode()) {
         case OPEN:
            dialogResponse = fileChooser.showOpenDialog(settings.getParent());
            break;
         case SAVE:
            dialogResponse = fileChooser.showSaveDialog(settings.getParent());
            break;
         default:
      }

      if (dialogResponse == JFileChooser.APPROVE_OPTION) {
         File[] selectedFiles = fileChooser.getSelectedFiles();
         File selectedFile = fileChooser.getSelectedFile();

         // include the single selection when it is missing from the selected files

         ArrayList<File> fileList = new ArrayList<>(0);
         fileList.addAll(Arrays.asList(selectedFiles));

         // The check relies on File.equals, so a file already in the multi-selection is not added
         // twice.
         if (!fileList.contains(selectedFile)) {
            fileList.add(selectedFile);
         }

         if (callback != null) {
            callback.handleFiles(settings.getDialogMode(), fileList);
         }
      }

      // This runs after a cancel too, so the directory the user browsed to is still remembered.
      File currentDirectory = fileChooser.getCurrentDirectory();
      if (currentDirectory.exists()) {
         settings.setCurrentPath(currentDirectory.toPath());
      }

      putSettings(owner, settings);
   }

   private void showMacDialog(Object owner, FileChooserOptions settings, FileConsumer callback) {
      switch (settings.getSelectionMode()) {
         default:
            // AWT reads this property on Mac when the dialog is shown, so it must be set first.
            // Any selection mode not listed below counts as files only.
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
            break;
         case DIRECTORIES_ONLY:
         case FILES_AND_DIRECTORIES:
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            break;
      }

      // A throwaway frame owns the dialog and is disposed at the end.
      FileDialog fileChooser = new FileDialog(new Frame());
      fileChooser.setMultipleMode(settings.isMultiSelectionEnabled());

      switch (settings.getSelectionMode()) {
         case DIRECTORIES_ONLY:
            // Picking directories always uses open mode, whatever the dialog mode says.
            fileChooser.setMode(JFileChooser.OPEN_DIALOG);
            break;
         default:
            fileChooser.setMode(settings.getDialogMode().getValue());
            break;

      }

      // FileDialog is modal by default, so this call blocks until the user closes it.
      fileChooser.setVisible(true);
      // getFiles returns an empty array on cancel, so the callback can receive an empty list.
      File[] selectedFiles = fileChooser.getFiles();
      if (callback != null && selectedFiles != null) {
         callback.handleFiles(settings.getDialogMode(), Arrays.asList(selectedFiles));
      }

      // remember the last directory for the next dialog
      if (fileChooser.getDirectory() != null) {
         settings.setCurrentPath(new File(fileChooser.getDirectory()).toPath());
      }
      // the dialog's frame was made for it alone: disposing it disposes the dialog too
      fileChooser.getOwner().dispose();

      putSettings(owner, settings);
   }

   /**
    * Delegates to the Swing path, which also stores the options.
    */
   private void showDefaultDialog(Object owner, FileChooserOptions settings, FileConsumer callback) {
      // LINUX and others...
	   showWinDialog(owner , settings, callback);
   }
}
