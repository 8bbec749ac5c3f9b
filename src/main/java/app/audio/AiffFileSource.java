/*
 * Opens AIFF files as WavFileSource readers. open parses the IFF chunks into a FormChunk, checks
 * them, and passes the open file, the data start and a track description to the private
 * constructor. readBytes then reverses the byte order of each sample the base class reads. The
 * public constructor builds an opener whose sample width is zero.
 */
package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** Opens AIFF files; their big-endian samples are handed on little-endian. */
@CodecInfo(value = {"aif", "aiff"})
public class AiffFileSource extends WavFileSource {

    private final int sampleBytes;

    public AiffFileSource() {
        this.sampleBytes = 0;
    }

    private AiffFileSource(RandomAccessFile file, FormChunk form) throws IOException {
        // Data length is frames × channels × bytes per sample, and byte rate is rate × channels ×
        // bytes, so 44100 Hz stereo 16-bit gives 176400. Duration is in whole seconds, truncated.
        super(file, form.sound.getDataStart(), (long) form.common.getSampleFrames() * form.common.getChannels()
                * BitDepth.fromBits(form.common.getSampleSize()).getBytes(), new MutableTrackInfo<>(
                (int) form.common.getSampleRate(), BitDepth.fromBits(form.common.getSampleSize()),
                (int) form.common.getSampleRate() * form.common.getChannels() * (form.common.getSampleSize() / 8),
                form.common.getChannels(), SampleEncoding.INT,
                (int) (form.common.getSampleFrames() / form.common.getSampleRate()),
                (long) form.common.getSampleFrames() * form.common.getChannels() * (form.common.getSampleSize() / 8),
                "No name", form.sound.getDataStart(), FileExtension.AIFF, null));
        this.sampleBytes = form.common.getSampleSize() / 8;
    }

    @Override
    public AudioSourceOpener open(String path) throws Exception {
        final RandomAccessFile input = new RandomAccessFile(path, "r");
        final FormChunk form = new FormChunk();
        try {
            new IffChunkReader<>(AiffChunk.class, FormChunk.class).readChunk(form, input);
        } catch (RuntimeException ex) {
            // The file is closed before each failure, because no source exists yet to own it.
            input.close();
            throw new IOException("Broken AIFF file: " + path, ex);
        }
        // Rejects ids other than FORM/AIFF, a sound chunk with no data offset, and a sample size
        // that has no BitDepth.
        if (!form.isAiff() || form.sound.getDataOffset() == 0 || BitDepth.fromBits(form.common.getSampleSize()) == null) {
            input.close();
            throw new IOException("Not an AIFF file: " + path);
        }
        return new AiffFileSource(input, form);
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length) {
        final int read = super.readBytes(buffer, offset, length);
        // Reverses whole samples only. For 24-bit, sampleBytes is 3, so j runs once: bytes 0 and 2
        // swap and the middle byte stays.
        for (int i = offset; i + sampleBytes <= offset + read; i += sampleBytes) {
            for (int j = 0; j < sampleBytes / 2; j++) {
                final byte swap = buffer[i + j];
                buffer[i + j] = buffer[i + sampleBytes - 1 - j];
                buffer[i + sampleBytes - 1 - j] = swap;
            }
        }
        return read;
    }

    /** The FORM root chunk of an AIFF file with its common and sound data chunks. */
    public static class FormChunk extends AiffChunk {
        @FieldSize(bytes = 4)
        private final char[] formType = new char[4];
        private final CommonChunk common = new CommonChunk();
        private final SoundDataChunk sound = new SoundDataChunk();

        boolean isAiff() {
            return "FORM".equals(new String(getId())) && "AIFF".equals(new String(formType));
        }

        @Override
        public void parseAttributes(ByteBuffer buffer) {
            for (int i = 0; i < 4; i++) {
                formType[i] = (char) buffer.get();
            }
        }
    }
}
