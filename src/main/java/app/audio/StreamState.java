/*
 * Worker lifecycle states; InterleavedSampleReader.read stops copying once the state is anything
 * but RUNNING.
 */
package app.audio;

/**
 * Stream State
 */
public enum StreamState {
    STOPPED,
    STARTING,
    RUNNING,
    CANCELING;
}
