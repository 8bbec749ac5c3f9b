package app.audio;

/** A file that cannot be decoded or played. */
public class TranscodeException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Only a message; no cause is kept.
     */
    public TranscodeException(String message) {
        super(message);
    }
}
