/*
 * Abstract Runnable base for loading items from a file: it keeps the file, a folder-depth limit,
 * the target store, a parser and a loading view for subclasses, which supply run. The active flag
 * starts true and can be changed through setActive.
 */
package app.audio;

import java.io.File;

public abstract class FileLoadTask<T> implements Runnable {
    // The managed Parameters
    protected File file;
    protected int maxFolderDepth;
    protected boolean active;
    protected ItemStore<T> storage;
    protected LoadingView loadingDialog;
    protected FileParser<T> parser;

    // Initializer
    public FileLoadTask(File item, int maxFolderDepth, ItemStore<T> storage, FileParser<T> parser, LoadingView loadingDialog) {
        this.file = item;
        this.storage = storage;
        this.maxFolderDepth = maxFolderDepth;
        this.loadingDialog = loadingDialog;
        this.parser = parser;
        this.active = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
