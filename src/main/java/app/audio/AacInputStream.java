package app.audio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Frame;
import net.sourceforge.jaad.mp4.api.Movie;

/**
 * Decodes the first AAC track of an MP4 file on a background thread and serves it as little-endian
 * PCM bytes through read. Decoding starts as soon as the object is built.
 */
public class AacInputStream {

    private final BlockingQueue<PcmChunk> pcmQueue;
    private final Decoder decoder;
    private final RandomAccessFile file;
    private final MP4Container container;
    private final Movie movie;
    private final AudioTrack audioTrack;
    private MetaInformation pcmFormat;
    private byte[] pending = null;
    private long bytesQueued, bytesRead;
    private final long totalBytes;
    private final DecodeTask decodeTask;
    private Thread decodeThread = null;
    private volatile Exception failure;

    public AacInputStream(String filePath) throws FileNotFoundException, IOException {
        // At most 10 decoded chunks are buffered. Once it is full, the decoder blocks in put until
        // the reader catches up.
        this.pcmQueue = new ArrayBlockingQueue<>(10);
        this.decodeTask = new DecodeTask();

        file = new RandomAccessFile(filePath, "r");
        try {
            container = new MP4Container(file);
            movie = container.getMovie();
            // Only the first AAC track is used. If there is none, get(0) throws and the catch
            // below closes the file.
            audioTrack = (AudioTrack) movie.getTracks(AudioTrack.AudioCodec.AAC).get(0);
            decoder = new Decoder(audioTrack.getDecoderSpecificInfo());
        } catch (IOException | RuntimeException ex) {
            // The caller never gets an object it could close, so the file has to be closed here
            // before rethrowing.
            file.close();
            throw ex;
        }

        this.pcmFormat = new SimpleAudioFormat(audioTrack.getSampleSize(),
                decoder.getConfig().getChannelConfiguration().getChannelCount(), audioTrack.getSampleRate(),
                movie.getDuration());
        this.totalBytes = pcmFormat.getTrackSize();

        startDecodeThread();
    }

    public MetaInformation getPcmFormat() {
        return pcmFormat;
    }

    private void startDecodeThread() {
        // A new thread is started only when none is running, so the same DecodeTask is never run
        // twice at once.
        if (decodeThread == null || !decodeThread.isAlive()) {
            decodeThread = new Thread(decodeTask);
            decodeThread.setName("AAC Decoder");
            decodeThread.setPriority(Thread.MAX_PRIORITY);
            decodeThread.start();
        }
    }

    /**
     * Always copies length bytes into buffer. Bytes past the returned count are zeros from the
     * fresh array. An interrupt while waiting returns -1.
     */
    public int read(byte[] buffer, int offset, int length) {
        int readBytes = 0;
        byte[] range = new byte[length];
        try {
            readBytes = fillBuffer(range);
            System.arraycopy(range, 0, buffer, offset, length);
        } catch (InterruptedException ex) {
            readBytes = -1;
        }
        bytesRead += readBytes;
        return readBytes;
    }

    /**
     * Returns fewer bytes than buffer.length only at the end of the stream. Throws if the decoder
     * stopped with an error.
     */
    private int fillBuffer(byte[] buffer) throws InterruptedException {
        PcmChunk data;
        int readByte = 0;

        while (readByte < buffer.length) {
            if (pending == null) {
                if (totalBytes <= bytesQueued || (!decodeThread.isAlive() && pcmQueue.isEmpty())) { // Wir sind am ende
                    if (failure != null) {
                        throw new IllegalStateException("Cannot decode the AAC stream", failure);
                    }
                    return readByte;
                } else {
                    // A timed poll instead of take lets the loop notice a decoder that finished
                    // without queuing more data.
                    data = pcmQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (data == null) {
                        // the decoder may have ended meanwhile: check again
                        continue;
                    }
                    pending = new byte[data.getLength()];
                    // Counts bytes taken off the queue, not bytes handed to the caller.
                    bytesQueued += data.getLength();
                    System.arraycopy(data.getData(), 0, pending, 0, data.getLength());
                }
            }

            if (pending.length <= buffer.length - readByte) {
                //Wenn in den Puffer hinein passt, dann einfach vollständig kopieren
                System.arraycopy(pending, 0, buffer, readByte, pending.length);
                readByte += pending.length;
                pending = null;
            } else {
                //Nur den Teil der in den Puffer passt, der andere teil wartet dann im Container bis er verbraucht wird.
                int space = buffer.length - readByte;
                // For example, with 4096 pending bytes and 1000 bytes of space, 1000 are copied
                // and 3096 stay pending.
                byte[] temp = new byte[pending.length - space];
                System.arraycopy(pending, 0, buffer, readByte, space);
                System.arraycopy(pending, space, temp, 0, temp.length);
                pending = temp;
                readByte += buffer.length - readByte;
            }
        }
        return readByte;
    }

    /**
     * The interrupt ends the decode loop or a blocked put. The task then closes the file.
     */
    void stopDecodeThread() {
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
        }
        decodeThread = null;
    }

    private class DecodeTask implements Runnable {

        private Frame frame;

        @Override
        public void run() {
            try {
                while (audioTrack.hasMoreFrames() && !Thread.currentThread().isInterrupted()) {
                    SampleBuffer sampleBuffer = new SampleBuffer();
                    sampleBuffer.setBigEndian(false);
                    frame = audioTrack.readNextFrame();
                    decoder.decodeFrame(frame.getData(), sampleBuffer);
                    pcmQueue.put(new PcmChunk(sampleBuffer.getData()));
                }
            } catch (IOException | InterruptedException ex) {
                // Volatile so the reading thread sees it. It surfaces at fillBuffer's
                // end-of-stream check.
                failure = ex;
                Logger.getLogger(AacInputStream.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // The file is closed on every exit: finished, failed or interrupted.
                try {
                    file.close();
                } catch (IOException ex) {
                    // already closed
                }
            }
        }
    }

    private class PcmChunk {
        
        private final byte[] data;
        
        public PcmChunk(byte[] pcmBytes) {
            this.data = pcmBytes;            
        }
        
        public byte[] getData(){
            return data;
        }
        
        public int getLength() {
            return data.length;
        }
    }
}
