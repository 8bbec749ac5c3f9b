package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Writes the small test files the tests decode: PCM WAV and sigma-delta modulated DSF and DSDIFF. */
public final class TestFiles {

    private TestFiles() {
    }

    /** A sine of the given amplitude, as samples scaled to the bit depth. */
    public static long[] sine(double frequency, double amplitude, int rate, int frames, int bits) {
        final long[] samples = new long[frames];
        for (int i = 0; i < frames; i++) {
            samples[i] = Math.round(amplitude * Math.sin(2 * Math.PI * frequency * i / rate) * ((1L << (bits - 1)) - 1));
        }
        return samples;
    }

    /** A WAV file of a 1 kHz half-scale sine. */
    public static File wav(File file, int rate, int bits, int channels, int frames) throws IOException {
        return wav(file, rate, bits, channels, sine(1000, 0.5, rate, frames, bits));
    }

    /** A WAV file with the same samples in every channel. */
    static File wav(File file, int rate, int bits, int channels, long[] samples) throws IOException {
        final int bytes = bits / 8;
        final ByteBuffer out = ByteBuffer.allocate(44 + samples.length * channels * bytes).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples.length * channels * bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * bytes)
                .putShort((short) (channels * bytes)).putShort((short) bits).put("data".getBytes())
                .putInt(samples.length * channels * bytes);
        for (long sample : samples) {
            for (int c = 0; c < channels; c++) {
                for (int b = 0; b < bytes; b++) {
                    out.put((byte) (sample >> (8 * b)));
                }
            }
        }
        Files.write(file.toPath(), out.array());
        return file;
    }

    /** One bit per sample, second-order sigma-delta modulation of a sine; true is +1. */
    static boolean[] modulate(double frequency, double amplitude, int rate, int samples) {
        final boolean[] bits = new boolean[samples];
        double first = 0;
        double second = 0;
        double feedback = 0;
        for (int i = 0; i < samples; i++) {
            final double x = amplitude * Math.sin(2 * Math.PI * frequency * i / rate);
            first += x - feedback;
            second += first - feedback;
            bits[i] = second >= 0;
            feedback = bits[i] ? 1 : -1;
        }
        return bits;
    }

    private static byte pack(boolean[] bits, int offset, boolean lsbFirst) {
        int value = 0;
        for (int j = 0; j < 8; j++) {
            if (offset + j < bits.length && bits[offset + j]) {
                value |= lsbFirst ? 1 << j : 0x80 >> j;
            }
        }
        return (byte) value;
    }

    /** A DSF file: blocks of 4096 bytes per channel, least significant bit first. */
    static File dsf(File file, int rate, int channels, boolean[] bits) throws IOException {
        final int block = 4096;
        final int bytesPerChannel = (bits.length + 7) / 8;
        final int blocks = (bytesPerChannel + block - 1) / block;
        final int dataBytes = blocks * block * channels;
        final ByteBuffer out = ByteBuffer.allocate(28 + 52 + 12 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        out.put("DSD ".getBytes()).putLong(28).putLong(out.capacity()).putLong(0);
        out.put("fmt ".getBytes()).putLong(52).putInt(1).putInt(0).putInt(channels == 1 ? 1 : 2).putInt(channels)
                .putInt(rate).putInt(1).putLong(bits.length).putInt(block).putInt(0);
        out.put("data".getBytes()).putLong(12 + dataBytes);
        for (int b = 0; b < blocks; b++) {
            for (int c = 0; c < channels; c++) {
                for (int i = 0; i < block; i++) {
                    out.put(pack(bits, (b * block + i) * 8, true));
                }
            }
        }
        Files.write(file.toPath(), out.array());
        return file;
    }

    /** A DSDIFF file, bytes interleaved by channel, most significant bit first; or DST with frames of filler. */
    static File dff(File file, int rate, int channels, boolean[] bits, boolean dst) throws IOException {
        final ByteArrayOutputStream prop = new ByteArrayOutputStream();
        prop.write("SND ".getBytes());
        prop.write(chunk("FS  ", ByteBuffer.allocate(4).putInt(rate).array()));
        final ByteBuffer channelIds = ByteBuffer.allocate(2 + 4 * channels).putShort((short) channels);
        for (int c = 0; c < channels; c++) {
            channelIds.put((channels == 1 ? "C   " : c == 0 ? "SLFT" : "SRGT").getBytes());
        }
        prop.write(chunk("CHNL", channelIds.array()));
        prop.write(chunk("CMPR", (dst ? "DST \u0003DST" : "DSD \u0000\u0000").getBytes()));
        final ByteArrayOutputStream sound = new ByteArrayOutputStream();
        if (dst) {
            final int frames = bits.length / (rate / 75);
            sound.write(chunk("FRTE", ByteBuffer.allocate(6).putInt(frames).putShort((short) 75).array()));
            for (int f = 0; f < frames; f++) {
                sound.write(chunk("DSTF", new byte[] {1, 2, 3}));
            }
        } else {
            for (int i = 0; i < bits.length; i += 8) {
                for (int c = 0; c < channels; c++) {
                    sound.write(pack(bits, i, false));
                }
            }
        }
        final ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write("DSD ".getBytes());
        form.write(chunk("FVER", new byte[] {1, 5, 0, 0}));
        form.write(chunk("PROP", prop.toByteArray()));
        form.write(chunk(dst ? "DST " : "DSD ", sound.toByteArray()));
        Files.write(file.toPath(), chunk("FRM8", form.toByteArray()));
        return file;
    }

    private static byte[] chunk(String id, byte[] body) {
        final ByteBuffer out = ByteBuffer.allocate(12 + body.length + (body.length & 1));
        out.put(id.getBytes()).putLong(body.length).put(body);
        return out.array();
    }
}
