/*
 * Holds the settings for a file chooser dialog. By default it opens files only, with single
 * selection, and the path and parent stay null until they are set.
 */
package app.audio;

import java.awt.Component;
import java.nio.file.Path;

/**
 * Plain mutable holder: each getter returns whatever the matching setter last stored, with no
 * checks, so a null path or parent is passed on as it is.
 */
public class FileChooserOptions {
    private FileChooserMode dialogMode;
    private Path currentPath;
    private SelectionMode selectionMode;
    private Component parent;
    private boolean multiSelectionEnabled;

    public FileChooserOptions(){
        multiSelectionEnabled = false;
        dialogMode = FileChooserMode.OPEN;
        selectionMode = SelectionMode.FILES_ONLY;
    }

    public FileChooserMode getDialogMode() {
        return dialogMode;
    }

    public void setDialogMode(FileChooserMode chooserMode) {
        this.dialogMode = chooserMode;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isMultiSelectionEnabled() {
        return multiSelectionEnabled;
    }

    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        this.multiSelectionEnabled = multiSelectionEnabled;
    }

    public Path getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(Path currentPath) {
        this.currentPath = currentPath;
    }

    public Component getParent() {
        return parent;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }
}
