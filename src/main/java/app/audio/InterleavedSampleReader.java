/*
 * Runs as a worker that reads each channel separately from a byte source and queues interleaved
 * sample buffers for a blocking reader. Each doWork call produces one buffer, or an end-of-stream
 * marker once any channel reports -1. The bounded queue makes the producer wait when the consumer
 * falls behind. read drains buffers in order and returns -1 only on the call after the marker is
 * reached.
 */
package app.audio;

import java.util.concurrent.ArrayBlockingQueue;

public class InterleavedSampleReader extends AbstractWorker {
    private static final BitDepth bitDepth = BitDepth.BIT_24;

    private final ByteSource source;
    private final int channelCount;
    private final int queueCapacity;
    private int readLength;
    private byte[][] channelBuffers;
    private int[] readSizes;
    private FixedByteBuffer currentBuffer;

    /**
     * Holds at most bufferSize buffers; put blocks when the queue is full and take blocks when it
     * is empty.
     */
    private ArrayBlockingQueue<FixedByteBuffer> bufferQueue;

    public InterleavedSampleReader(int numberChannels, int bufferSize, int readLength, ByteSource inputReader) {
        channelCount = numberChannels;
        queueCapacity = bufferSize;
        this.readLength = readLength;
        source = inputReader;
        bufferQueue = new ArrayBlockingQueue<>(bufferSize);
        channelBuffers = new byte[numberChannels][readLength];
        readSizes = new int[numberChannels];
        setName("Interleaved Buffer Builder");
    }

    public synchronized int read(byte[] buffer, int offset, int length) {
        int readSum = 0;
        // The marker stays current after the call that reached it, so every later call returns -1
        // here.
        if (currentBuffer instanceof EndOfStreamBuffer){
            return -1;
        }
        int index = offset;
        while (index < offset + length) {
            if (currentBuffer == null || !currentBuffer.hasRemaining()) {
                try {
                    currentBuffer = bufferQueue.take();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    // If the thread is interrupted while waiting, the bytes copied so far are
                    // returned and the interrupt flag is restored.
                    return readSum;
                }
            }

            if (currentBuffer == null && getState() == StreamState.RUNNING) {
                continue;
            }

            // On the marker, or when the worker is no longer RUNNING, the loop ends and returns a
            // possibly partial count.
            if (currentBuffer instanceof EndOfStreamBuffer || getState() != StreamState.RUNNING) {
                break;
            }

            // Copy from the current buffer until the output buffer is full.
            int read = currentBuffer.read(buffer, index, offset + length - index);
            index += read;
            readSum += read;
        }
        return readSum;
    }


    private void enqueue(FixedByteBuffer buffer) {
        try {
            bufferQueue.put(buffer);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void doWork() {

        // Fill each channel's buffer
        for (int i = 0; i < channelCount; i++) {
            readSizes[i] = source.readInto(i, channelBuffers[i]);
        }

        // Check for a size of -1 which indicates end of data.
        if (hasEndOfData(readSizes)) {
            enqueue(new EndOfStreamBuffer());
            return;
        }

        FixedByteBuffer sampleBuffer = new FixedByteBuffer(sumSizes(readSizes));

        // Interleaves one sample per channel per frame, stepping by the sample width. With two
        // channels the output is L0 R0 L1 R1, and the number of frames comes from channel 0's read
        // size.
        for (int i = 0; i < readSizes[0]; i += bitDepth.getBytes()) {
            for (int c = 0; c < channelCount; c++) {
                sampleBuffer.write(channelBuffers[c], i, bitDepth.getBytes());
            }
        }

        enqueue(sampleBuffer);
    }

    private boolean hasEndOfData(int[] readSize) {
        for (int size : readSize) {
            if (size == -1)
                return true;
        }
        return false;
    }

    private int sumSizes(int[] readSize) {
        int sum = 0;
        for (int size : readSize) {
            sum += size;
        }
        return sum;
    }

}
