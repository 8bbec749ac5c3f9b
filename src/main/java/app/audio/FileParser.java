package app.audio;

import java.io.File;
import java.nio.file.Path;

/**
 * Parses instances of T from given files
 * @param <T> The type of object the parser will try to create from the file content
 */
public interface FileParser<T> {
    /**
     * May throw any Exception, so callers must handle parse failures.
     */
    T parse(File basedir, Path filename) throws Exception;
}
