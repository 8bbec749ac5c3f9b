package app.audio;

import java.nio.ByteBuffer;

/** The stream parameters of an ALAC track, from the 'alac' cookie of its sample description. */
public class AlacConfig {

    private int sampleSize = 16;
    private int channels = 2;
    private int frameLength = 4096;
    private int historyMult = 40;
    private int initialHistory = 10;
    private int riceLimit = 14;
    private int sampleRate = 44100;

    /** The parameters that encoders write by default. */
    public AlacConfig() {
    }

    /** Reads the 24 bytes of the cookie. */
    public AlacConfig(ByteBuffer cookie) {
        // Fields are read in cookie order with the buffer's own byte order, which must be
        // big-endian. At least 24 bytes must remain from the current position.
        this.frameLength = cookie.getInt();
        cookie.get(); // compatible version
        // Signed read; sample sizes up to 32 fit.
        this.sampleSize = cookie.get();
        this.historyMult = cookie.get() & 0xFF;
        this.initialHistory = cookie.get() & 0xFF;
        this.riceLimit = cookie.get() & 0xFF;
        this.channels = cookie.get() & 0xFF;
        // 2 + 4 + 4 bytes.
        cookie.position(cookie.position() + 10); // maximum run, frame bytes and bit rate
        this.sampleRate = cookie.getInt();
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getChannels() {
        return channels;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public int getHistoryMult() {
        return historyMult;
    }

    public int getInitialHistory() {
        return initialHistory;
    }

    public int getRiceLimit() {
        return riceLimit;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
