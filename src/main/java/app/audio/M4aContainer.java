package app.audio;

import java.io.IOException;
import java.io.UncheckedIOException;

/** An M4A file: AAC is decoded by JAAD. */
public class M4aContainer {

    private final AacInputStream aac;

    public M4aContainer(String path) {
        try {
            aac = new AacInputStream(path);
        } catch (IOException | RuntimeException ex) {
            throw new UncheckedIOException(new IOException("Cannot open " + path, ex));
        }
    }

    public int readBytes(byte[] buffer, int offset, int length) {
        return aac.read(buffer, offset, length);
    }

    public AudioFormat2 getStreamMetaData() {
        return aac.getPcmFormat();
    }

    public void close() {
        aac.stopDecodeThread();
    }
}
