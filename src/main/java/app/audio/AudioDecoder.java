/*
 * Decodes audio files into normalized stereo sample blocks. Callers register openers keyed by file
 * extension, then open() picks one by the path's extension and keeps the resulting source as
 * shared state for every later read. readBlock() pulls bytes through readPcm(), which widens mono
 * to stereo by duplicating each sample; toSamples() then turns each little-endian sample into a
 * double, and the interleaved pairs are split into left and right arrays. Only one- and
 * two-channel sources produce output, and nothing is read until open() has succeeded.
 */
package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AudioDecoder
{

    /**
     * Amplitude factor of 10^0.3, roughly 1.995 or about +6 dB, which toSamples applies to every
     * sample of a DSD stream.
     */
    private static final double DSD_GAIN = Math.pow(10.0, 0.3);
    private StreamSource source = null;
    /**
     * Maps a file extension to the opener that handles it; the first opener to claim an extension
     * keeps it.
     */
    private final HashMap<String, AudioSourceOpener> openers;
    /**
     * Bytes of stereo output returned by readPcm since the last open(), which readBlock compares
     * against the output track size.
     */
    private long bytesRead;

    public AudioDecoder()
    {
        this.openers = new HashMap<>(0);
    }

    public AudioDecoder(AudioSourceOpener... audioCodec)
    {
        this();
        this.register(audioCodec);
    }

    /**
     * Returns false for a null path, or when the opener yields null or throws; in the throwing
     * case the exception is logged and no source remains. An unregistered extension throws
     * instead. The extension is lowercased before lookup, so only lowercase registered keys can
     * match.
     */
    public boolean open(String filePath) throws TranscodeException
    {
        if(filePath != null) {
            bytesRead = 0;
            final String fileExtension = FileUtils.getExtension(filePath).toLowerCase();
            if(this.openers.containsKey(fileExtension)) {
                try {
                    // The previous source is rewound before it is replaced.
                    if(source != null) {
                        source.reset();
                    }
                    this.source = this.openers.get(fileExtension).open(filePath);
                    return this.source != null;
                } catch(final Exception ex) {
                    this.source = null;
                    Logger.getLogger(AudioDecoder.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                throw new TranscodeException("Audio file extension not supported: " + fileExtension);
            }
        }
        return false;
    }

    public void reset()
    {
        if(this.source != null) {
            this.source.reset();
        }
    }

    public MetaInformation getMetaData()
    {
        if(this.source != null) {
            return this.source.getMetaData();
        }
        return null;
    }

    /**
     * Describes the data readPcm produces: a mono source is reported as stereo with byte rate and
     * track size doubled, e.g. 88200 bytes/s becomes 176400; stereo passes through, and any other
     * channel count gives null.
     */
    public MetaInformation getOutputFormat()
    {
        if(this.source != null) {
            switch(this.getMetaData().getChannelCount()) {
                case 1:
                    final MutableTrackInfo copy = new MutableTrackInfo(this.source.getSourceMetaData());
                    copy.setChannelCount(2);
                    copy.setByteRate(copy.getByteRate() * 2);
                    copy.setTrackSize(copy.getTrackSize() * 2L);
                    return copy;
                case 2:
                    // no conversion required
                    return this.source.getSourceMetaData();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * For mono input, buffer must hold offset plus twice the read length, since the bytes are
     * widened in place and the return value counts stereo bytes. Channel counts other than one or
     * two read nothing and return 0.
     */
    public int readPcm(byte[] buffer, int offset, int length)
    {
        if(this.source != null) {
            switch(this.source.getMetaData().getChannelCount()) {
                case 1:
                    final int read = this.source.readBytes(buffer, offset, length);
                    toStereo(buffer, offset, read);
                    return read * 2;
                case 2:
                    return this.source.readBytes(buffer, offset, length);
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Returns null when there is no source, the channel layout is unsupported, the track is
     * exhausted, or nothing was read.
     */
    public AudioBlock readBlock(int frames)
    {
        final int channels = this.source != null ? getMetaData().getChannelCount() : 0;
        final MetaInformation metaInformation = this.getOutputFormat();
        if(this.source != null && metaInformation != null) {
            // The end-of-track check runs only for sources that are also openers; for any other
            // source, a zero read ends the stream.
            if(this.source instanceof AudioSourceOpener) {
                if(bytesRead >= metaInformation.getTrackSize()) {
                    return null;
                }
            }

            // Caps the request at what remains of the track, counted in source bytes. The output
            // size and bytesRead count stereo bytes, so for mono the remainder is halved
            // (channels/2). E.g. 16-bit mono with frames 1024 gives min(2048, remaining/2); 16-bit
            // stereo gives min(4096, remaining).
            final int numberOfByte = (int) Math.min(frames * metaInformation.getBitDepth().getBytes() * channels,
                    (metaInformation.getTrackSize() - bytesRead) * channels / 2);
            // Mono reads are widened to twice their size, so the buffer needs double room.
            final int stereoBufferSize = channels == 2 ? numberOfByte : numberOfByte * 2;
            final byte[] stereoBuffer = new byte[stereoBufferSize];

            final int read = this.readPcm(stereoBuffer, 0, numberOfByte);

            bytesRead += read;

            if(read > 0) {

                final byte[] outputBuffer = Arrays.copyOfRange(stereoBuffer, 0, read);
                // Samples are decoded as two channels because readPcm output is stereo.
                final double[] samples = toSamples(outputBuffer, metaInformation.getBitDepth(), 2);
                final int samplesPerChannel = countFrames(read, metaInformation.getBitDepth(), 2);

                final double[] leftSamples = new double[samplesPerChannel];
                final double[] rightSamples = new double[samplesPerChannel];

                int x = 0;
                // De-interleaves L,R pairs: samples 0,2,4… go left and samples 1,3,5… go right.
                for(int i = 0; i < samples.length; i += 2, x++) {
                    leftSamples[x] = samples[i];
                    rightSamples[x] = samples[i + 1];
                }

                return new AudioBlock(leftSamples, rightSamples);
            }
        }
        return null;
    }

    /**
     * Returns how many of the given openers claimed at least one new extension.
     */
    public synchronized int register(AudioSourceOpener... audioCodec)
    {
        int count = 0;
        for(final AudioSourceOpener codec : audioCodec) {
            count += this.register(codec) ? 1 : 0;
        }
        return count;
    }

    /**
     * Maps each of the opener's extensions that is not already taken; returns true only when at
     * least one was added.
     */
    public synchronized boolean register(AudioSourceOpener audioCodec)
    {
        int counter = 0;
        final String[] audioExtension = CodecAnnotations.extensionsOf(audioCodec);
        for(final String extension : audioExtension) {
            if(!this.openers.containsKey(extension)) {
                this.openers.put(extension, audioCodec);
                counter++;
            }
        }
        return counter > 0;
    }

    /**
     * Returns one double per bitPerSample-sized sample, sized as countFrames times two so it fits
     * two-channel data. Needs an open source, since the stream type is checked for each sample.
     */
    public double[] toSamples(byte[] buffer, BitDepth bitPerSample, int audioChannels)
    {
        final int numSamples = this.countFrames(buffer.length, bitPerSample, audioChannels) * 2;
        final double[] samples = new double[numSamples];

        for(int bufferIndex = 0, sampleIndex = 0; bufferIndex < buffer.length && sampleIndex < samples.length; sampleIndex++,
                bufferIndex += bitPerSample.getBytes()) {
            samples[sampleIndex] = this.readSample(buffer, bufferIndex, bitPerSample);
            if(this.source.getMetaData().getAudioExtension().getStreamType() == StreamType.DSD) {
                samples[sampleIndex] *= DSD_GAIN;
            }
        }
        return samples;
    }

    /**
     * Divides bytes by the frame size and drops any partial frame: 4096 bytes of 16-bit stereo
     * give 4096 / (2 * 2) = 1024. Non-positive bytes or channels, or a null depth, give 0.
     */
    public int countFrames(int bytes, BitDepth bitPerSample, int audioChannels)
    {
        if(bytes > 0 && bitPerSample != null && audioChannels > 0) {
            return bytes / (bitPerSample.getBytes() * audioChannels);
        } else {
            return 0;
        }
    }

    /**
     * Reads one little-endian sample at offset and scales it by the depth's normalization; 32-bit
     * and 64-bit float samples are returned as stored. Any depth and format pair not handled below
     * yields 0.0.
     */
    public double readSample(byte[] array, int offset, BitDepth bitPerSample)
    {
        double out = 0.0;
        switch(bitPerSample) {
            case BIT_16:
                final byte[] buffer = Arrays.copyOfRange(array, offset, offset + bitPerSample.getBytes());
                out = bitPerSample.toNormalized(ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort());
                break;
            case BIT_24:
                // The top byte keeps its sign so the shifts sign-extend: bytes 00 00 80 make 0x80
                // into -128, which is shifted to -8388608, the smallest 24-bit value.
                int value = array[offset + 2];
                value = (value << 8) | (array[offset + 1] & 0xFF);
                value = (value << 8) | (array[offset] & 0xFF);
                out = bitPerSample.toNormalized(value);
                break;
            case BIT_32:
                final byte[] buffer32 = Arrays.copyOfRange(array, offset, offset + bitPerSample.getBytes());
                // 32-bit samples may be integer or float, so the output format decides how the
                // bytes are read.
                switch(this.getOutputFormat().getFormat()) {
                    case INT:
                        out = bitPerSample.toNormalized(ByteBuffer.wrap(buffer32).order(ByteOrder.LITTLE_ENDIAN).getInt());
                        break;
                    case FLOAT:
                        out = ByteBuffer.wrap(buffer32).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                        break;
                    default:
                        break;
                }
                break;
            case BIT_64:
                final byte[] buffer64 = Arrays.copyOfRange(array, offset, offset + bitPerSample.getBytes());
                switch(this.getOutputFormat().getFormat()) {
                    case FLOAT:
                        out = ByteBuffer.wrap(buffer64).order(ByteOrder.LITTLE_ENDIAN).getDouble();
                        break;
                    default:
                        break;
                }
                break;
        }
        return out;
    }

    private void toStereo(byte[] buffer, int offset, int monoLength)
    {
        final int bytes = this.getOutputFormat().getBitDepth().getBytes();
        // Works from a copy because the expansion writes ahead of bytes not yet read: mono byte
        // offset i moves to 2i. E.g. at 16 bits, mono bytes 2-3 land at 4-5 and 6-7.
        final byte[] mono = buffer.clone();
        for(int i = 0; i < monoLength; i += bytes) {
            for(int j = 0; j < bytes; j++) {
                buffer[offset + (i * 2) + j] = mono[offset + i + j];
                buffer[offset + (i * 2) + bytes + j] = mono[offset + i + j];
            }
        }
    }
}
