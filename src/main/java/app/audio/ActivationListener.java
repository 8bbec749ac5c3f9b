package app.audio;

/** Is told when the licence state changes. */
public interface ActivationListener {
    /**
     * Receives the manager whose licence state changed, to read the new state from it.
     */
    void onStateChanged(ActivationManager manager);
}
