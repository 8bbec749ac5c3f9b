/*
 * Counts the regular files below a folder, down to the given depth, and adds that count to the
 * loading dialog's running total, so several scans can add to one dialog.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Stream;

/** Counts the files below a folder for the loading dialog. */
public class DirectoryScanTask<T> extends FileLoadTask<T> {

    public DirectoryScanTask(File item, int maxFolderDepth, LoadingView loadingDialog) {
        super(item, maxFolderDepth, null, null, loadingDialog);
    }

    @Override
    public void run() {
        // Files.walk opens directory handles lazily, and the try-with-resources closes them when
        // counting ends.
        try (Stream<java.nio.file.Path> files = Files.walk(file.toPath(), maxFolderDepth)) {
            // The active flag is checked for every path, so once it turns false no further files
            // are counted.
            final long count = files.filter(path -> active && Files.isRegularFile(path)).count();
            if (loadingDialog != null) {
                loadingDialog.setFileCount(loadingDialog.getCount() + (int) count);
            }
        } catch (IOException | RuntimeException ex) {
            // an unreadable folder counts nothing
        }
    }
}
