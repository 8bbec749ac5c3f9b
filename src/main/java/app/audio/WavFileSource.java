/*
 * Opens a RIFF WAVE file by parsing its chunks with IffChunkReader, checks that it is a WAVE with
 * a data chunk and channels, and then reads the raw data bytes through a RandomAccessFile. The
 * default constructor makes a bare opener with null fields. open returns a new instance positioned
 * at the data. readBytes never reads past the data chunk or the end of the file.
 */
package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Opens RIFF WAVE files and reads their PCM data. */
@CodecInfo(value = {"wav"})
public class WavFileSource implements AudioSourceOpener {

    private final RandomAccessFile file;
    private final MetaInformation format;
    private long remaining;

    public WavFileSource() {
        this.file = null;
        this.format = null;
    }

    protected WavFileSource(RandomAccessFile file, long dataOffset, long dataLength, MetaInformation format) throws IOException {
        this.file = file;
        this.format = format;
        // Example: a data chunk that claims 1,000,000 bytes at offset 44 in a 500,044-byte file
        // limits reading to 500,000 bytes.
        this.remaining = Math.min(dataLength, file.length() - dataOffset);
        file.seek(dataOffset);
    }

    @Override
    public AudioSourceOpener open(String path) throws Exception {
        final RandomAccessFile input = new RandomAccessFile(path, "r");
        final RiffWaveChunk riff = new RiffWaveChunk();
        try {
            new IffChunkReader<>(RiffChunk.class, RiffWaveChunk.class).readChunk(riff, input);
        } catch (RuntimeException ex) {
            // The file is closed before the rethrow because no source object will own it.
            input.close();
            throw new IOException("Broken WAVE file: " + path, ex);
        }
        // A data offset of zero, non-RIFF or non-WAVE ids, and zero channels all close the file
        // and are refused.
        if (!riff.isWave() || riff.getBody().getDataOffset() == 0 || riff.getHeader().getChannels() <= 0) {
            input.close();
            throw new IOException("Not a WAVE file: " + path);
        }
        return new WavFileSource(input, riff.getBody().getDataOffset(), riff.getBody().getDataSize(), new RiffChunkInfo(riff));
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length) {
        try {
            // Once remaining reaches zero, a zero-length read returns 0, not -1. A read error
            // gives -1.
            final int read = file.read(buffer, offset, (int) Math.min(length, remaining));
            if (read > 0) {
                remaining -= read;
            }
            return read;
        } catch (IOException ex) {
            return -1;
        }
    }

    @Override
    public MetaInformation getMetaData() {
        return format;
    }

    @Override
    public MetaInformation getSourceMetaData() {
        return format;
    }

    @Override
    public void reset() {
        try {
            file.close();
        } catch (IOException ex) {
            // already closed
        }
    }
}
