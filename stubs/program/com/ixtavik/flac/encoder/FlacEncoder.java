/*
 * REPLACEMENT of the maker's FLAC encoder (com.ixtavik.flac.encoder), which
 * cannot be had. It offers the members the program calls and hands the work
 * on to java-flac-encoder (net.sourceforge.javaflacencoder): the WAV input is
 * encoded to a FLAC file of the same name beside it, with the compression
 * level 0..8 mapped onto the encoder's subframe, channel, LPC order and block
 * size settings.
 */
package com.ixtavik.flac.encoder;

import java.io.File;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.EncodingConfiguration.ChannelConfig;
import net.sourceforge.javaflacencoder.EncodingConfiguration.SubframeType;
import net.sourceforge.javaflacencoder.FLAC_FileEncoder;
import net.sourceforge.javaflacencoder.StreamConfiguration;

public final class FlacEncoder {

    private int compressionLevel = 5;
    private File inputFile;

    private FlacEncoder() {
    }

    public static FlacEncoder create() {
        return new FlacEncoder();
    }

    public FlacEncoder setCompressionLevel(int level) {
        this.compressionLevel = Math.max(0, Math.min(8, level));
        return this;
    }

    public FlacEncoder setInputFile(File wavFile) {
        this.inputFile = wavFile;
        return this;
    }

    /** Encodes the input to a ".flac" file beside it. */
    public File encode() throws IOException {
        final String path = inputFile.getAbsolutePath();
        final File output = new File(path.substring(0, path.lastIndexOf('.')) + ".flac");
        final EncodingConfiguration encoding = new EncodingConfiguration();
        encoding.setSubframeType(compressionLevel < 3 ? SubframeType.FIXED
                : compressionLevel < 7 ? SubframeType.LPC : SubframeType.EXHAUSTIVE);
        encoding.setChannelConfig(compressionLevel == 0 ? ChannelConfig.INDEPENDENT
                : compressionLevel < 5 ? ChannelConfig.ENCODER_CHOICE : ChannelConfig.EXHAUSTIVE);
        encoding.setMaxLPCOrder(compressionLevel < 3 ? 1 : compressionLevel < 8 ? 8 : 12);
        final StreamConfiguration stream = new StreamConfiguration();
        final int blockSize = compressionLevel < 3 ? 1152 : 4096;
        stream.setMinBlockSize(blockSize);
        stream.setMaxBlockSize(blockSize);
        final FLAC_FileEncoder encoder = new FLAC_FileEncoder();
        encoder.setStreamConfig(stream);
        encoder.setEncodingConfig(encoding);
        final FLAC_FileEncoder.Status status = encoder.encode(inputFile, output);
        if (status != FLAC_FileEncoder.Status.FULL_ENCODE) {
            throw new IOException("FLAC encoding of " + inputFile + " failed: " + status);
        }
        return output;
    }
}
