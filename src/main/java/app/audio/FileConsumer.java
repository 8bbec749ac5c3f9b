/*
 * Callback interface that receives the files chosen in a given chooser mode.
 */
package app.audio;

import java.io.File;
import java.util.List;

public interface FileConsumer {
    public void handleFiles(FileChooserMode mode, List<File> files);
}
