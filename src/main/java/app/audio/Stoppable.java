/*
 * A single stop() hook. BatchProcessor implements it by calling stopAll.
 */
package app.audio;

public interface Stoppable {
    void stop();
}
