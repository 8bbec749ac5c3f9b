/*
 * Identifies the running operating system from the lowercased os.name property and builds per-user
 * paths for application files. OsType checks each constant's keys in declaration order and returns
 * the first whose key occurs in the name, falling back to NONE.
 */
package app.audio;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformUtils {
    /**
     * Read once when the class loads.
     */
    private static final String osName = System.getProperty("os.name").toLowerCase();

    public static String getOsName() {
        // Reports "windows 10" as "windows 8.1"; every other name is returned unchanged.
        if (isWindows() && osName.equals("windows 10"))
            return "windows 8.1";
        return osName;
    }

    public static OsType getOsType() {
        return OsType.fromOsName(osName);
    }

    public static boolean isWindows() {
        return OsType.fromOsName(osName) == OsType.WIN;
    }

    public static boolean isMac() {
        return OsType.fromOsName(osName) == OsType.MAC;
    }

    /**
     * On Windows the path starts at APPDATA, on Mac at Application Support under the home
     * directory; for appName "App" and fileName "a.cfg" on Mac the result is the home directory
     * followed by Library/Application Support/App/a.cfg.
     */
    public static String getAppFilePath(String appName, String fileName) {
        if (isWindows())
            return System.getenv("APPDATA") + File.separator + appName + File.separator + fileName;
        if (isMac())
            return System.getProperty("user.home") + File.separator + "Library" + File.separator
                    + "Application Support" + File.separator + appName + File.separator + fileName;
        // On any other system only the file name is returned
        return fileName;
    }

    public enum OsType {
        WIN("win"),
        MAC("mac"),
        UNIX("nix", "nux", "aix"),
        SUNOS("sunos"),
        NONE("None");

        private final String[] keys;

        OsType(String... keys) {
            this.keys = keys;
        }

        public List<String> getKeys() {
            return Arrays.asList(keys);
        }

        public static OsType fromOsName(String osName) {
            // Matching is by substring, so "linux" contains "nux" and resolves to UNIX; because
            // WIN is checked first, any name containing "win" resolves to WIN.
            for (OsType value : values())
                for (String key : value.getKeys())
                    if (osName.contains(key))
                        return value;
            return NONE;
        }
    }
}
