package app.audio;

/** Is told whether an activation request succeeded. */
public interface ActivationCallback {
    /**
     * Given false when the activation did not succeed.
     */
    void onResult(boolean activated);
}
