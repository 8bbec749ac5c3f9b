/*
 * Decodes a DSDIFF DST chunk on a background thread. The constructor seeks to the chunk data,
 * reads an optional FRTE frame count chunk to work out the length, and starts the thread. Each
 * doWork call reads one chunk: DSTF frames are decoded by DstDecoder and queued, other chunks are
 * skipped. At the end of the data, or on a read error, an EndOfStreamBuffer is queued and the
 * worker stops. read drains the queue on the caller's thread until the end marker arrives. stop
 * interrupts the worker and closes the file.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reads the frames of a DSDIFF "DST " chunk in order on its own thread and
 * hands out the DSD bytes that {@link DstDecoder} makes of them.
 */
public class ThreadedDecoder extends AbstractWorker {

    private RandomAccessFile file;
    private final long end;
    private final int sampleRate;
    private final DstDecoder decoder;
    /**
     * Holds up to 16 decoded frames. put blocks the worker when the queue is full and take blocks
     * the reader when it is empty, so decoding runs at most 16 frames ahead.
     */
    private final ArrayBlockingQueue<FixedByteBuffer> frames = new ArrayBlockingQueue<>(16);
    private final Thread thread;
    private FixedByteBuffer current;
    /**
     * Stays zero when the chunk has no FRTE chunk.
     */
    private long length;

    public ThreadedDecoder(File file, long offset, long size, int sampleRate, int channelCount) throws DstDecoder.DecodeException {
        this.sampleRate = sampleRate;
        // end is the first byte past the DST chunk data, and doWork never reads a header beyond
        // it.
        this.end = offset + size;
        this.decoder = new DstDecoder(channelCount, sampleRate);
        try {
            this.file = new RandomAccessFile(file, "r");
            this.file.seek(offset);
            // the frame count chunk comes first
            if ("FRTE".equals(readId())) {
                // The chunk size is the long read after the id. Adding the position just after it
                // gives the end of the FRTE chunk.
                final long frameChunkEnd = this.file.readLong() + this.file.getFilePointer();
                final int frameCount = this.file.readInt();
                final int frameRate = this.file.readShort();
                // Example: 75 frames at 75 frames per second and 2,822,400 Hz give 2,822,400
                // samples per channel. The cast to long keeps the product from overflowing.
                length = (long) frameCount * sampleRate / frameRate;
                this.file.seek(frameChunkEnd);
            } else {
                // Without FRTE, reading goes back to the start so the first chunk is handled as an
                // ordinary chunk.
                this.file.seek(offset);
            }
        } catch (IOException ex) {
            // The constructor throws here, so it must close the file itself: no caller gets an
            // object to close.
            try {
                if (this.file != null) {
                    this.file.close();
                }
            } catch (IOException closing) {
                // already closed
            }
            throw new DstDecoder.DecodeException("Cannot read the DST chunk: " + ex.getMessage());
        }
        setName("DST Decoder");
        // The thread is started last, after the file is positioned and the length is set.
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    private String readId() throws IOException {
        final byte[] id = new byte[4];
        file.readFully(id);
        return new String(id, StandardCharsets.ISO_8859_1);
    }

    @Override
    public void doWork() {
        try {
            // Twelve bytes are one chunk header: a four-byte id and an eight-byte size. With less
            // than that left, the stream ends with a marker buffer.
            if (file.getFilePointer() + 12 > end) {
                frames.put(new EndOfStreamBuffer());
                super.stop();
                return;
            }
            final String id = readId();
            final long size = file.readLong();
            // Chunk data is padded to an even length, so an odd size skips one extra byte.
            final long next = file.getFilePointer() + size + (size & 1);
            // Chunks other than DSTF are skipped by the seek below.
            if ("DSTF".equals(id)) {
                final byte[] frame = new byte[(int) size];
                file.readFully(frame);
                final byte[] dsd = decoder.decode(frame);
                final FixedByteBuffer buffer = new FixedByteBuffer(dsd.length);
                buffer.write(dsd, 0, dsd.length);
                frames.put(buffer);
            }
            file.seek(next);
        } catch (IOException ex) {
            try {
                // the reader waits for the end marker: wait for room as at the end of the data
                frames.put(new EndOfStreamBuffer());
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
            super.stop();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads decoded DSD bytes, interleaved by channel.
     *
     * @return the number of bytes read, -1 at the end of the stream
     */
    public int read(byte[] buffer, int offset, int count) {
        int read = 0;
        try {
            // Fills the count across queued frames until the end marker is taken. The marker then
            // stays current, so every later call returns -1 at once.
            while (read < count && !(current instanceof EndOfStreamBuffer)) {
                if (current == null || !current.hasRemaining()) {
                    current = frames.take();
                    continue;
                }
                read += current.read(buffer, offset + read, count - read);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // Also returns -1 when interrupted before any byte was read.
        return read > 0 ? read : -1;
    }

    /** Samples per channel that the frames announce. */
    public long getLength() {
        return length;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public void stop() {
        // Interrupting frees a worker blocked on a full queue before the file is closed under it.
        super.stop();
        thread.interrupt();
        try {
            file.close();
        } catch (IOException ex) {
            // already closed
        }
    }
}
