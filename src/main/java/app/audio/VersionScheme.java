/*
 * Contract for a scheme that reports its size through getSize.
 */
package app.audio;

public interface VersionScheme {
    public int getSize();
}
