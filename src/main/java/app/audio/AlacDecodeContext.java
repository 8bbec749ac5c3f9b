/*
 * Holds the mutable state of one ALAC decoding session: the configuration, the decoder, the input
 * reader, the current block index and sample offset, an error flag with its message, and a read
 * buffer. It does no work itself; each member is only stored and returned through its getter or
 * setter.
 */
package app.audio;

public class AlacDecodeContext {
    private AlacConfig config;

    private AlacDecoder decoder = new AlacDecoder();
    /**
     * Null until setAlacInputStream is called, since neither the initializer nor the constructor
     * sets it.
     */
    private DataStreamReader alacInputStream;

    private int blockIndex;
    private int sampleOffset;
    private boolean error;
    private String errorMessage;
    /**
     * 80 * 1024 = 81920 bytes, allocated once per context; getBuffer returns this same array, so
     * callers share and overwrite it.
     */
    private byte[] buffer = new byte[80 * 1024];  // 80 KiB read buffer

    public AlacDecodeContext() {
        // Starts empty rather than null, so getErrorMessage returns a usable string before any
        // error is set.
        this.errorMessage = "";
        this.blockIndex = 0;

        config = new AlacConfig();
    }

    public AlacConfig getConfig() {
        return config;
    }

    public void setConfig(AlacConfig config) {
        this.config = config;
    }

    public AlacDecoder getDecoder() {
        return decoder;
    }

    public void setDecoder(AlacDecoder decoder) {
        this.decoder = decoder;
    }

    public DataStreamReader getAlacInputStream() {
        return alacInputStream;
    }

    public void setAlacInputStream(DataStreamReader alacInputStream) {
        this.alacInputStream = alacInputStream;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockIndex(int currentSampleBlock) {
        this.blockIndex = currentSampleBlock;
    }

    public int getSampleOffset() {
        return sampleOffset;
    }

    public void setSampleOffset(int offset) {
        sampleOffset = offset;
    }

    public void setError(boolean error) { this.error = error; }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
