/*
 * Callback that receives the current position and the total when progress is reported.
 */
package app.audio;

public interface ProgressListener {

    void onProgress(long current, long total);
}
