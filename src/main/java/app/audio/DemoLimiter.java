package app.audio;

/** The free-mode limit of the preview: the first 30 seconds of a track. */
public class DemoLimiter extends FreeModeLimiter {

    /**
     * @param transcoding false in the preview, which plays rather than converts
     */
    public DemoLimiter(boolean transcoding) {
        // The limit comes from FreeModeLimiter's default constructor.
        super();
    }
}
