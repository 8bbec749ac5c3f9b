/*
 * Walks the folder down to maxFolderDepth and parses each regular file in sorted path order. Each
 * non-null result is added to the store. A file whose parsing throws is logged and skipped. The
 * loop stops once active turns false, and any progress dialog advances once for each file tried.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/** Parses each file below a folder and stores what it gives; files that fail are skipped. */
public class StorageScanTask<T> extends FileLoadTask<T> {

    public StorageScanTask(File item, int maxFolderDepth, ItemStore<T> storage, FileParser<T> parser,
            LoadingView loadingDialog) {
        super(item, maxFolderDepth, storage, parser, loadingDialog);
    }

    @Override
    public void run() {
        int index = 0;
        // try-with-resources closes the walk stream, which holds directory handles.
        try (Stream<Path> files = Files.walk(file.toPath(), maxFolderDepth)) {
            // Sorting collects the whole walk first, so files are handled in a stable path order.
            final Iterator<Path> paths = files.filter(Files::isRegularFile).sorted().iterator();
            while (active && paths.hasNext()) {
                final Path path = paths.next();
                try {
                    final T item = parser.parse(path.toFile(), file.toPath());
                    if (item != null) {
                        storage.add(item);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(StorageScanTask.class.getName()).log(Level.INFO, "Skipped " + path, ex);
                }
                // Counts files tried, whether they were stored, skipped or returned null.
                if (loadingDialog != null) {
                    loadingDialog.setProgress(++index);
                }
            }
        } catch (IOException | RuntimeException ex) {
            // An error in the walk itself ends the scan. Items already added stay in the store.
            Logger.getLogger(StorageScanTask.class.getName()).log(Level.WARNING, null, ex);
        }
    }
}
