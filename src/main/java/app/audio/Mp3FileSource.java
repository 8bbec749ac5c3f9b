/*
 * Opens an MP3 file through Java Sound, converts it to signed 16-bit little-endian PCM at the
 * source's rate and channel count, and estimates the PCM size from the file's duration property.
 * The default constructor makes a bare opener whose fields are null. open returns a new instance
 * that holds the converting stream and an AudioStreamInfo, and readBytes and reset act on that
 * instance. getMetaData and getSourceMetaData both give the converted PCM format.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Opens MP3 files through Java Sound and decodes them to 16-bit PCM. */
@CodecInfo(value = {"mp3"})
public class Mp3FileSource implements AudioSourceOpener {

    private final AudioInputStream stream;
    private final MetaInformation format;

    public Mp3FileSource() {
        this.stream = null;
        this.format = null;
    }

    private Mp3FileSource(AudioInputStream stream, MetaInformation format) {
        this.stream = stream;
        this.format = format;
    }

    @Override
    public AudioSourceOpener open(String path) throws Exception {
        final File file = new File(path);
        final AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
        final AudioFormat source = fileFormat.getFormat();
        // The frame size is two bytes per channel, so stereo frames are 4 bytes. The frame rate
        // equals the sample rate, and false selects little-endian.
        final AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
                source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
        final Object micros = fileFormat.properties().get("duration");
        // The duration is used only when the provider supplies it as a Long, in microseconds.
        // Otherwise the size estimate is zero.
        final long duration = micros instanceof Long ? (Long) micros : 0L;
        // Example: 3,000,000 microseconds at 44100 Hz give 132300 frames, and times a 4-byte
        // stereo frame that is 529200 bytes. The multiply comes before the division by a million
        // so that precision is kept.
        final long totalBytes = duration * (long) source.getSampleRate() / 1000000L * pcm.getFrameSize();
        // The file is opened a second time as a stream and wrapped in a conversion to the PCM
        // format.
        return new Mp3FileSource(AudioSystem.getAudioInputStream(pcm, AudioSystem.getAudioInputStream(file)),
                new AudioStreamInfo(pcm, totalBytes));
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length) {
        try {
            int read = 0;
            // A converting stream may return fewer bytes than asked for, so this loops until the
            // count is filled. It stops early only at the end of the stream, and at the end it
            // returns 0, not -1.
            while (read < length) {
                final int count = stream.read(buffer, offset + read, length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return read;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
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
            stream.close();
        } catch (IOException ex) {
            // already closed
        }
    }
}
