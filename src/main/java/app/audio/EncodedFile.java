/*
 * Writes the filter chain's stereo output as a WAV or AIFF file of integer PCM. prepare fixes the
 * bit depth, empties the file and writes a header with the sizes known so far; each nextBlock
 * pulls up to 1024 frames, interleaves left and right samples in the byte order of the format and
 * adds their bytes to a running count. close seeks back and rewrites the header with the final
 * sizes, so the file is only complete after close; reset and delete both go through close, and
 * delete then removes the file.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The sink of the post-processing: writes the dithered blocks as a WAV or
 * AIFF file at the bit depth and rate of the chain's format.
 */
public class EncodedFile extends OutputUnit {

    /**
     * Frames asked of the source on each call.
     */
    private static final int BLOCK_SIZE = 1024;
    /**
     * Left and right are the only channels written, and the header declares this count.
     */
    private static final int CHANNELS = 2;

    private final File file;
    private final FileExtension codec;
    private RandomAccessFile output;
    private BitDepth bitDepth;
    /**
     * Sample bytes written so far; header() derives every size field from it.
     */
    private long dataBytes;

    public EncodedFile(File file, FileExtension codec) {
        this.file = file;
        this.codec = codec;
    }

    /** Writes to the path, or beside it under a unique name if it exists and must not be replaced. */
    public EncodedFile(String path, FileExtension codec, boolean overrideFile) {
        // When overrideFile is false the name comes from AudioConvertTask.uniqueFileName instead
        // of the given path.
        this(new File(overrideFile ? path : AudioConvertTask.uniqueFileName(path)), codec);
    }

    @Override
    public void prepare() {
        // The bit depth is read once here, so prepare must run before nextBlock or header() can
        // use it.
        bitDepth = getSourceFormat().getBitDepth();
        try {
            output = new RandomAccessFile(file, "rw");
            // Truncating drops the tail of an older, longer file that would otherwise trail the
            // new data.
            output.setLength(0);
            output.write(header());
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot write " + file, ex);
        }
    }

    @Override
    public AudioBlock nextBlock() {
        final AudioBlock block = readSourceBlock(BLOCK_SIZE);
        // One frame takes two samples of the depth's bytes each, so 1024 frames at 24 bits need
        // 1024 × 2 × 3 = 6144 bytes; AIFF is big-endian, WAV little-endian.
        final ByteBuffer buffer = ByteBuffer.allocate(block.getFrameCount() * CHANNELS * bitDepth.getBytes())
                .order(codec == FileExtension.AIFF ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < block.getFrameCount(); i++) {
            // The cast truncates toward zero, so samples arrive as integer values at the target
            // depth.
            putSample(buffer, (long) block.getLeft()[i]);
            putSample(buffer, (long) block.getRight()[i]);
        }
        try {
            output.write(buffer.array());
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot write " + file, ex);
        }
        dataBytes += buffer.capacity();
        return block;
    }

    private void putSample(ByteBuffer buffer, long value) {
        for (int i = 0; i < bitDepth.getBytes(); i++) {
            // Only the low bytes of the value are written: the 16-bit value 0x1234 becomes 0x34
            // 0x12 in WAV and 0x12 0x34 in AIFF.
            final int shift = buffer.order() == ByteOrder.BIG_ENDIAN ? 8 * (bitDepth.getBytes() - 1 - i) : 8 * i;
            buffer.put((byte) (value >> shift));
        }
    }

    private byte[] header() {
        final int sampleRate = getSourceFormat().getSampleRate();
        final int frameBytes = CHANNELS * bitDepth.getBytes();
        if (codec == FileExtension.AIFF) {
            final ByteBuffer aiff = ByteBuffer.allocate(54).order(ByteOrder.BIG_ENDIAN);
            // The FORM size covers all that follows its eight-byte header: 4 for the form type, 26
            // for COMM and 16 for the SSND header make the 46, and 8 more give the 54-byte buffer.
            aiff.put("FORM".getBytes()).putInt((int) (46 + dataBytes)).put("AIFF".getBytes());
            // The frame count is derived from the bytes written, e.g. 6144 bytes of 24-bit stereo
            // are 1024 frames.
            aiff.put("COMM".getBytes()).putInt(18).putShort((short) CHANNELS).putInt((int) (dataBytes / frameBytes))
                    .putShort((short) bitDepth.getBits());
            // 80-bit extended sample rate
            final int exponent = 31 - Integer.numberOfLeadingZeros(sampleRate);
            // For 44100 the highest set bit is bit 15, so the exponent field is 16398 and the rate
            // is shifted left 48 places to put that bit at the top of the 64-bit mantissa.
            aiff.putShort((short) (16383 + exponent)).putLong((long) sampleRate << (63 - exponent));
            // The SSND offset and block size fields are both zero, and the chunk size counts them
            // with the samples.
            aiff.put("SSND".getBytes()).putInt((int) (8 + dataBytes)).putInt(0).putInt(0);
            return aiff.array();
        }
        final ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts 4 bytes of WAVE, 24 of the fmt chunk and the 8-byte data header
        // before the samples.
        wav.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        // Format tag 1 marks integer PCM; the byte rate is rate times frame bytes, e.g. 44100 × 4
        // = 176400 for 16-bit stereo.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS).putInt(sampleRate)
                .putInt(sampleRate * frameBytes).putShort((short) frameBytes).putShort((short) bitDepth.getBits());
        wav.put("data".getBytes()).putInt((int) dataBytes);
        return wav.array();
    }

    public File getFile() {
        return file;
    }

    /** Writes the final sizes into the header and closes the file. */
    @Override
    public void close() {
        if (output != null) {
            try (RandomAccessFile finished = output) {
                // Clearing the field first makes any later close do nothing, even when this
                // rewrite fails; the try-with-resources still closes the file.
                output = null;
                finished.seek(0);
                finished.write(header());
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot write " + file, ex);
            }
        }
    }

    @Override
    public void reset() {
        // Resetting finishes the file written so far rather than discarding it.
        close();
    }

    /** Drops the unfinished file. */
    public void delete() {
        try {
            close();
        } finally {
            // The file is deleted even when finishing its header throws.
            file.delete();
        }
    }
}
