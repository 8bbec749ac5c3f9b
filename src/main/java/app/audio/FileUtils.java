/*
 * Takes the text after a file name's last dot.
 */
package app.audio;

public class FileUtils {

    public static String getExtension(String filename) {
        int i = filename.lastIndexOf('.');

        // Example: "a.tar.gz" gives "gz". "name" and ".hidden", with the dot at index 0, give
        // null, and a trailing dot gives "".
        if (i > 0) {
            return filename.substring(i + 1);
        }
        return null;
    }

}
