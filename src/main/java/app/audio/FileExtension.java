/*
 * Pairs each audio format with its file-name extension and whether its samples are PCM or DSD.
 */
package app.audio;

/** Audio file formats with their file extension. */
public enum FileExtension {
    WAV("wav", StreamType.PCM),
    AIFF("aiff", StreamType.PCM),
    FLAC("flac", StreamType.PCM),
    /**
     * AAC and ALAC share the m4a extension, so an extension alone cannot tell these two constants
     * apart.
     */
    AAC("m4a", StreamType.PCM),
    ALAC("m4a", StreamType.PCM),
    MP3("mp3", StreamType.PCM),
    DSF("dsf", StreamType.DSD),
    DFF("dff", StreamType.DSD);

    private final String extension;
    private final StreamType streamType;

    FileExtension(String extension, StreamType streamType) {
        this.extension = extension;
        this.streamType = streamType;
    }

    public String getExtension() {
        return extension;
    }

    public StreamType getStreamType() {
        return streamType;
    }
}
