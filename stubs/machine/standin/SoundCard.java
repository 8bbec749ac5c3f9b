/*
 * STAND-IN for a sound card: these machines have no audio device. A Java Sound
 * mixer provider (registered in META-INF/services) whose one mixer gives
 * SourceDataLines that take signed little-endian PCM up to 192 kHz, one frame
 * per sample period as a card does, at real-time pace. With the system
 * property soundcard.capture set to a path, every line appends what it was
 * given to that file, so a run's output can be checked.
 */
package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCard extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "standin", "no device", "1") {
    };
    private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class,
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, 2,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) {
            return new CardMixer();
        }
        throw new IllegalArgumentException("Unknown mixer " + info);
    }

    /** The mixer: any number of source lines. */
    static final class CardMixer extends BaseLine implements Mixer {

        @Override
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {LINE};
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info info) {
            if (!(info instanceof DataLine.Info) || !info.getLineClass().isAssignableFrom(SourceDataLine.class)) {
                return false;
            }
            for (AudioFormat format : ((DataLine.Info) info).getFormats()) {
                if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.isBigEndian()
                        || format.getSampleRate() > 192000 || format.getFrameRate() != format.getSampleRate()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Unsupported line " + info);
            }
            final AudioFormat[] formats = ((DataLine.Info) info).getFormats();
            return new CardLine(formats.length > 0 ? formats[0] : null);
        }

        @Override
        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        /**
         * Always empty, even with lines open, whereas a Java Sound Mixer lists its open source
         * lines here.
         */
        @Override
        public Line[] getSourceLines() {
            return new Line[0];
        }

        @Override
        public Line[] getTargetLines() {
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("No synchronization");
        }

        @Override
        public void unsynchronize(Line[] lines) {
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }
    }

    /** A line that plays at real-time pace into nothing, or into the capture file. */
    static final class CardLine extends BaseLine implements SourceDataLine {

        private AudioFormat format;
        private OutputStream capture;
        private long bytes;
        private long startNanos;
        private boolean running;

        CardLine(AudioFormat format) {
            this.format = format;
        }

        @Override
        public void open(AudioFormat audioFormat, int bufferSize) {
            open(audioFormat);
        }

        @Override
        public void open(AudioFormat audioFormat) {
            format = audioFormat;
            open();
        }

        @Override
        public void open() {
            super.open();
            final String path = System.getProperty("soundcard.capture");
            try {
                capture = path == null ? null : new FileOutputStream(path, true);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public int write(byte[] buffer, int offset, int length) {
            if (!isOpen()) {
                return 0;
            }
            try {
                if (capture != null) {
                    capture.write(buffer, offset, length);
                }
                if (startNanos == 0) {
                    startNanos = System.nanoTime();
                }
                bytes += length;
                // keep pace: never more than half a second ahead of the clock
                final long dueMillis = (long) (bytes * 1000.0 / (format.getFrameRate() * format.getFrameSize()));
                final long aheadMillis = dueMillis - (System.nanoTime() - startNanos) / 1000000L - 500;
                if (aheadMillis > 0) {
                    Thread.sleep(aheadMillis);
                }
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            return length;
        }

        @Override
        public void close() {
            try {
                if (capture != null) {
                    capture.close();
                }
            } catch (IOException ex) {
                // nothing to do
            }
            capture = null;
            super.close();
        }

        /**
         * Returns at once, whereas a real SourceDataLine's drain blocks until its queued data has
         * played.
         */
        @Override
        public void drain() {
        }

        /**
         * Does nothing, whereas a real line's flush discards its queued data.
         */
        @Override
        public void flush() {
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public boolean isActive() {
            return running;
        }

        @Override
        public AudioFormat getFormat() {
            return format;
        }

        @Override
        public int getBufferSize() {
            return (int) (format.getFrameRate() * format.getFrameSize() / 2);
        }

        @Override
        public int available() {
            return getBufferSize();
        }

        @Override
        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        @Override
        public long getLongFramePosition() {
            return bytes / format.getFrameSize();
        }

        @Override
        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line.Info getLineInfo() {
            return LINE;
        }
    }

    /** What every line shares: open state, no controls, no listeners. */
    abstract static class BaseLine implements Line {
        private boolean open;

        @Override
        public void open() {
            open = true;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("No controls");
        }

        /**
         * Listeners are dropped and never told of open, close, start or stop, unlike Java Sound
         * lines, which send these events.
         */
        @Override
        public void addLineListener(LineListener listener) {
        }

        @Override
        public void removeLineListener(LineListener listener) {
        }
    }
}
