package app.audio;

/** The free-mode limit of the preview: the first 30 seconds of a track. */
public class DemoLimiter extends FreeModeLimiter {

    private final boolean transcoding;

    public DemoLimiter(boolean transcoding) {
        this.transcoding = transcoding;
    }

    public boolean isTranscoding() {
        return transcoding;
    }
}
