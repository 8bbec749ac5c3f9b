/*
 * Splits one interleaved byte stream into per-channel streams: a worker thread repeatedly calls
 * doWork, which reads a chunk from the source, copies each channel's blocks into that channel's
 * buffer and puts the buffers on bounded per-channel queues. Readers call readInto for one
 * channel, which takes buffers off that channel's queue and drains them into the caller's array.
 * The bounded queues make the producer wait once a reader falls a queue's capacity behind. At
 * source end an end marker is queued per channel, and readInto then reports -1.
 */
package app.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelSplitter extends AbstractWorker implements ChannelReader {

    private final int channelCount;
    private final int queueCapacity;
    private final int chunkBytes;
    private final int blockSize;
    private final ByteReader source;
    private byte[] inputBuffer;
    private ConcurrentHashMap<Integer, FixedByteBuffer> currentBuffers;
    private HashMap<Integer, ArrayBlockingQueue<FixedByteBuffer>> channelQueues;

    public ChannelSplitter(int numberChannels, int blockSize, ByteReader inputReader) {
        // Queue capacity defaults to ten buffers per channel.
        this(numberChannels, 10, blockSize, inputReader);
    }

    public ChannelSplitter(int numberChannels, int bufferSize, int blockSize,
                           ByteReader inputReader) {
        channelCount = numberChannels;
        source = inputReader;
        queueCapacity = bufferSize;
        this.blockSize = blockSize;
        chunkBytes = 4096;
        currentBuffers = new ConcurrentHashMap<>(numberChannels);
        channelQueues = new HashMap<>(0);
        // Room for one 4096-byte chunk per channel, matching the size of each per-channel buffer
        // filled in doWork.
        inputBuffer = new byte[chunkBytes * numberChannels];

        for (int i = 0; i < numberChannels; i++) {
            channelQueues.put(i, new ArrayBlockingQueue<>(bufferSize));
        }

        setName("Channel Splitter");
    }

    @Override
    public int readInto(int channel, byte[] buffer, int offset, int length) {
        int readSum = 0;
        // an end marker at the head of the queue means the channel is exhausted
        if (channelQueues.get(channel).peek() instanceof EndOfStreamBuffer || currentBuffers.get(channel) instanceof EndOfStreamBuffer) {
            return -1;
        }

        int index = offset;

        // Stops once the worker leaves RUNNING, so a reader is not left looping after shutdown.
        while (index < length && getState() == StreamState.RUNNING) {
            if (currentBuffers.get(channel) == null || !currentBuffers.get(channel).hasRemaining()) {
                try {
                    // Blocks until the worker queues the next buffer for this channel.
                    currentBuffers.put(channel, channelQueues.get(channel).take());
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and returns the bytes gathered so far.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            FixedByteBuffer byteBuffer = currentBuffers.get(channel);
            if (byteBuffer == null && getState() == StreamState.RUNNING) {
                continue;
            }
            if (byteBuffer instanceof EndOfStreamBuffer || getState() != StreamState.RUNNING) {
                break;
            } else {
                int read = byteBuffer.read(buffer, index, length - index);
                index += read;
                readSum += read;
            }
        }

        return readSum;
    }

    private void enqueue(int channel, FixedByteBuffer buffer) {
        try {
            // put waits while the channel's queue is full, which holds back the worker until the
            // reader catches up.
            channelQueues.get(channel).put(buffer);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void doWork() {

        if (source == null) {
            return;
        }
        ArrayList<FixedByteBuffer> pcmChannelBuffer = new ArrayList<>(channelCount);
        for (int i = 0; i < channelCount; i++) {
            pcmChannelBuffer.add(new FixedByteBuffer(chunkBytes));
        }
        int read = source.read(inputBuffer);
        if (read > 0) {
            // Each step covers one frame of blockSize bytes per channel. With 2 channels,
            // blockSize 4 and 16 bytes read, channel 0 gets bytes 0-3 and 8-11 and channel 1 gets
            // 4-7 and 12-15.
            for (int i = 0; i < read; i += blockSize * channelCount) {

                for (int c = 0; c < channelCount; c++) {
                    pcmChannelBuffer.get(c)
                            .write(inputBuffer, c * blockSize + i, Math.min(blockSize, (read - i) / channelCount));
                }
            }

            for (int i = 0; i < channelCount; i++) {
                enqueue(i, pcmChannelBuffer.get(i));
            }
        } else if (read == -1) {
            for (int i = 0; i < channelCount; i++) {
                enqueue(i, new EndOfStreamBuffer());
            }
        }

    }

}
