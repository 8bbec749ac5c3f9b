/*
 * Decodes several channels in parallel and serves the decoded bytes to a caller one channel at a
 * time. Each channel gets its own decoder and its own bounded queue, all keyed by channel index
 * from 0 to numberChannels - 1. When an executor is given, one worker per channel reads that
 * channel's raw bytes from the shared byte source, runs them through its decoder and puts the
 * result on the channel's queue. An EndOfStreamBuffer on the queue marks the end of input.
 * readInto is the consuming side: it takes buffers off the queue, and a partly drained buffer is
 * kept per channel for the next call.
 */
package app.audio;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;

public class ChannelBufferReader implements ChannelReader {
	
	private final int channelCount;
	private final int readLength;
	private final int bufferSize;
	private final int dsdSampleRate;
	private final int pcmSampleRate;
	private final BitDepth bitsPerSample;
	private final ByteSource inputReader;

	/**
	 * Per channel, the buffer currently being drained; it stays here between readInto calls, so a
	 * large decoded block can be handed out over several reads.
	 */
	private final HashMap<Integer , FixedByteBuffer> currentBuffers;
	private final HashMap<Integer , StreamDecoder> decoders;
	private final HashMap<Integer , StreamDecodeWorker> workers;
	/**
	 * Each queue holds at most bufferSize decoded buffers, so a worker blocks in put once its
	 * channel's consumer falls that far behind.
	 */
	private final HashMap<Integer , ArrayBlockingQueue<FixedByteBuffer>> queues;
	private final ExecutorService executor;
	
	public ChannelBufferReader(ExecutorService executorService , final int numberChannels, final int readLength, final int bufferSize,
			   final int dsdSampleRate, final int pcmSampleRate, final BitDepth bitsPerSample, 
			   final boolean reverse,final ByteSource inputReader) {

		this.channelCount = numberChannels;
		this.bitsPerSample = bitsPerSample;
		this.inputReader = inputReader;
		this.dsdSampleRate = dsdSampleRate;
		this.pcmSampleRate = pcmSampleRate;
		this.readLength = readLength;
		this.bufferSize = bufferSize;
		executor = executorService;
		
		currentBuffers = new HashMap<>(numberChannels);
		decoders = new HashMap<>(numberChannels);
		workers = new HashMap<>(numberChannels);
		queues = new HashMap<>(numberChannels);

		for (int i = 0; i < numberChannels; i++) {
			decoders.put(i, new StreamDecoder(dsdSampleRate, pcmSampleRate, bitsPerSample, readLength, reverse));
			queues.put(i, new ArrayBlockingQueue<>(bufferSize));
		}

		// With a null executor no worker is created or started, so nothing ever fills the queues.
		if (executorService != null) {
			StreamDecodeWorker w;
			for (int i = 0; i < numberChannels; i++) {
				w = new StreamDecodeWorker(i, readLength, decoders.get(i), inputReader);
				w.setPriority(Thread.MAX_PRIORITY);
				workers.put(i, w);
				executorService.submit(w);
			}
		}
		
	}
	
	@Override
	public int readInto(int channel, byte[] buffer, int offset, int length) {
		int readSum = 0;
		FixedByteBuffer byteBuffer;
		StreamDecodeWorker worker = workers.get(channel);
		// peek leaves the marker in place, so every later call also returns -1.
		if (queues.get(channel).peek() instanceof EndOfStreamBuffer || currentBuffers.get(channel) instanceof EndOfStreamBuffer) {
			return -1;
		}
		
		int index =offset;
		while (index < length) {
			if (currentBuffers.get(channel) == null || !currentBuffers.get(channel).hasRemaining()) {
				try { currentBuffers.put(channel , queues.get(channel).take()); 
				} catch (InterruptedException ex) {
			    // The interrupt flag is restored and the bytes copied so far are returned.
			    Thread.currentThread().interrupt();
			    return readSum;
			    } 
			}
			byteBuffer = currentBuffers.get(channel);
			if ((byteBuffer == null)  && (worker.getState() == StreamState.RUNNING)) {
				continue;
			}
			// A marker taken in this loop stays as the current buffer, so this call returns its
			// partial count and the next call returns -1.
			if (byteBuffer instanceof EndOfStreamBuffer  || worker.getState() != StreamState.RUNNING ) {
				break;
			}

			// read copies at most length - index bytes and reports the count. For example, with
			// length 100, index 40 and 25 bytes left, it copies 25, index becomes 65, and the next
			// pass takes a new buffer.
			final int read = byteBuffer.read(buffer, index, length - index);
			index += read;
			readSum += read;
		}

		return readSum;
	}

	/**
	 * A blocking put; if interrupted, this buffer is dropped and the flag restored.
	 */
	private void enqueue(int channel,FixedByteBuffer buffer) {
		try {
			queues.get(channel).put(buffer);
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
	}

   private class StreamDecodeWorker extends AbstractWorker {

      private final int channel;
      private final int readLength;
      private final StreamDecoder decoder;
      private final ByteSource reader;
      private byte[] readBuffer;
      private byte[] decodedBytes;
      

      StreamDecodeWorker(int channel, int readLength, StreamDecoder decoder, ByteSource reader) {
         this.channel = channel;
         this.readLength = readLength;
         this.decoder = decoder;
         this.reader = reader;
         readBuffer = new byte[readLength];
         setName("Stream Decoder - Channel " + channel);
      }

      @Override
      public void doWork() {
         // Each call reads one chunk of at most readLength bytes for this worker's channel into
         // the reused readBuffer.
         final int read = reader.readInto(channel, readBuffer);

         if (read > 0) {
            // Only the bytes actually read are copied, so the decoder never sees stale data: a
            // 300-byte read gives a 300-byte array.
            final byte[] array = new byte[read];
            System.arraycopy(readBuffer, 0, array, 0, read);
            decodedBytes = decoder.convertDsdToPcm(array);
            final FixedByteBuffer simpleByteBuffer = new FixedByteBuffer(decodedBytes.length);
            simpleByteBuffer.write(decodedBytes, 0, decodedBytes.length);
            
         	enqueue(channel,simpleByteBuffer);
         } else if (read == -1) {
        	 enqueue(channel,new EndOfStreamBuffer());
         }

      }

   }
}
