/*
 * Opens a DSF or DSDIFF audio file and serves PCM bytes through read. The constructor reads format
 * fields from the parser's chunks, then opens either a DST decoder or a RandomAccessFile
 * positioned at the audio data. It then wires a three-stage pipeline: a ChannelSplitter pulls raw
 * bytes, a ChannelBufferReader reads them per channel and is given the source and target rates,
 * and an InterleavedSampleReader reads per channel from that stage. The first and last stages run
 * on a four-thread pool, which close stops before releasing the decoder and the file.
 */
package app.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioFileReader {
    /**
     * Format-specific chunk parser; readHeaders picks the DSF or DSDIFF branch by its runtime
     * class.
     */
    final private ChunkParser<?, ?> parser;
    final private AudioFileFactory metadataReader;
    /**
     * Metadata read once in the constructor; getTrackInfo hands out copies, never this object.
     */
    final private MetaInformation trackInfo;

    private RandomAccessFile randomAccessFile;

    private BitDepth bitDepth;
    private boolean isDsf;
    /**
     * Byte range of the audio data in the file; the non-DST byte reader stops at dataOffset +
     * dataSize.
     */
    private long dataOffset;
    private long dataSize;
    private int sampleRate;
    private int targetSampleRate;
    private int channelCount;
    /**
     * Bytes per channel block given to the ChannelSplitter: the DSF fmt chunk's value, or 1 for
     * DSDIFF.
     */
    private int blockSize;

    private ChannelSplitter dataSource;
    private ChannelBufferReader channelReader;
    private InterleavedSampleReader pcmConverter;

    private ExecutorService executor;
    private CompressionType.Kind compressionType;
    private ThreadedDecoder dstDecoder;

    public AudioFileReader(File file, int pcmSampleRate, AudioFileFactory metadataReader) throws FileNotFoundException {
        this.parser = metadataReader.createParser(file);
        this.targetSampleRate = pcmSampleRate;
        this.metadataReader = metadataReader;

        this.trackInfo = metadataReader.readMetadata(file);

        // readHeaders must run first, because the DST decoder and all three stages take dataSize,
        // sampleRate, channelCount and blockSize from the fields it sets; the pool must then exist
        // before createPcmDecoder receives it.
        readHeaders();
        executor = Executors.newFixedThreadPool(4);

        if (this.compressionType == CompressionType.Kind.DST) {
            dstDecoder = openDstDecoder(file, dataOffset);
        } else {
            randomAccessFile = new RandomAccessFile(file, "r");
            try {
                // Seeking to dataOffset makes the byte reader's remaining count start at dataSize;
                // a failed seek is logged and construction continues.
                randomAccessFile.seek(dataOffset);
            } catch (IOException ex) {
                Logger.getLogger(AudioFileReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Each stage reads from the one built before it, so these three calls must stay in this
        // order.
        dataSource = createDataSource();
        channelReader = createPcmDecoder(dataSource);
        pcmConverter = createPcmConverter(channelReader);

        executor.submit(pcmConverter);
        executor.submit(dataSource);
    }

    private void readHeaders() {
        if (this.parser instanceof DsfFileReader) {
            DsfFileReader dsfChunkReader = (DsfFileReader) parser;
            DsfFmtChunk fmtChunkHeader = dsfChunkReader.getChunk(DsfFmtChunk.class);
            DataChunk dataChunkHeader = dsfChunkReader.getChunk(DataChunk.class);

            this.bitDepth = BitDepth.fromBits(fmtChunkHeader.getBitsPerSample());
            this.sampleRate = fmtChunkHeader.getSampleRate();
            this.channelCount = fmtChunkHeader.getChannelCount();
            this.blockSize = fmtChunkHeader.getBlockSize();
            this.dataOffset = dataChunkHeader.getDataOffset();
            this.dataSize = dataChunkHeader.getDataSize();
            this.compressionType = CompressionType.Kind.DSD;
            this.isDsf = true;
        } else if (this.parser instanceof DsdiffFileReader) {
            DsdiffFileReader dsdChunkReader = (DsdiffFileReader) parser;
            DsdiffDsdDataChunk dsdSoundDataChunk = dsdChunkReader.getChunk(DsdiffDsdDataChunk.class);
            DsdiffDstDataChunk dstSoundDataChunk = dsdChunkReader.getChunk(DsdiffDstDataChunk.class);
            SampleRateChunk sampleRateChunk = dsdChunkReader.getChunk(SampleRateChunk.class);
            DsdiffChannelsChunk channelsChunk = dsdChunkReader.getChunk(DsdiffChannelsChunk.class);
            CompressionType compressionTypeChunk = dsdChunkReader.getChunk(CompressionType.class);

            if (dsdSoundDataChunk != null) {
                this.dataOffset = dsdSoundDataChunk.getDataOffset();
                this.dataSize = dsdSoundDataChunk.getDataLength();
            }

            // When both sound data chunks are present, the DST chunk's offset and length win
            // because they are assigned last.
            if (dstSoundDataChunk != null) {
                this.dataOffset = dstSoundDataChunk.getDataOffset();
                this.dataSize = dstSoundDataChunk.getDataLength();
            }

            // In this branch data is taken as 1-bit with block size 1, and the compression kind
            // comes from the compression chunk.
            this.bitDepth = BitDepth.BIT_1;
            this.sampleRate = sampleRateChunk.getSampleRate();
            this.channelCount = channelsChunk.getChannelCount();
            this.compressionType = compressionTypeChunk.getCompressionType();
            this.blockSize = 1;
            this.isDsf = false;
        }
    }

    /**
     * Returns the TrackInfo object belonging to the opened DSD file
     *
     * @return the DSD track info
     */
    public MetaInformation getTrackInfo() {
        // A fresh copy per call, so callers can change it without altering the stored metadata.
        MutableTrackInfo trackInfoCopy = new MutableTrackInfo<>(trackInfo);

        if (this.compressionType == CompressionType.Kind.DST && dstDecoder != null) {
            // For DST the length becomes the decoder's length divided by its sample rate, cast to
            // int so any fraction is dropped; for example 8467200 / 2822400 gives 3.
            trackInfoCopy.setTrackLength((int) (dstDecoder.getLength() / dstDecoder.getSampleRate()));
        }

        return trackInfoCopy;
    }

    /**
     * Reads up to 'length' bytes of PCM audio data from the DSD file.
     *
     * @param buffer buffer to read the data into
     * @param offset offset in the buffer to store the data
     * @param length number of bytes to read
     * @return actual number of bytes read
     */
    public int read(byte[] buffer, int offset, int length) {
        return pcmConverter.read(buffer, offset, length);
    }

    private ThreadedDecoder openDstDecoder(File file, long offset) {
        try {
            return new ThreadedDecoder(file, offset, this.dataSize, this.sampleRate, this.channelCount);

        } catch (DstDecoder.DecodeException ex) {
            Logger.getLogger(AudioFileReader.class.getName()).log(Level.SEVERE, null, ex);
            // A decode failure becomes an unchecked IllegalStateException, so the constructor
            // fails without declaring it.
            throw new IllegalStateException("Cannot decode the DST stream of " + file, ex);
        }
    }

    private ChannelSplitter createDataSource() {
        return new ChannelSplitter(this.channelCount, this.blockSize, new ByteReader() {
            @Override
            public int read(byte[] buffer) {
                try {
                    switch (compressionType) {
                        case DST:
                            return dstDecoder.read(buffer, 0, buffer.length);
                        default:
                            // With no file open this reports end of data with -1.
                            if (randomAccessFile == null) {
                                return -1;
                            }
                            // Reads are capped at the end of the data region: with dataOffset 100,
                            // dataSize 1000 and the pointer at 1000, left is 100, so a 4096-byte
                            // buffer gets at most 100 bytes; at 1100 it returns -1.
                            long left = dataOffset + dataSize - randomAccessFile.getFilePointer();
                            return left > 0 ? randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, left)) : -1;
                    }
                } catch (IOException ex) {
                    Logger.getLogger(AudioFileReader.class.getName()).log(Level.SEVERE, null, ex);
                    // An I/O error is logged and reported as zero bytes rather than as end of
                    // data.
                    return 0;
                }
            }
        });
    }

    private ChannelBufferReader createPcmDecoder(ChannelReader channelSplitter) {
        // The ByteSource fills the whole buffer from index 0 with one channel's bytes from the
        // splitter; the bit depth and DSF flag set by readHeaders are passed through.
        return new ChannelBufferReader(this.executor, this.channelCount, 4096, 10, this.sampleRate, this.targetSampleRate, this.bitDepth, this.isDsf, new ByteSource() {
            @Override
            public int readInto(int channel, byte[] buffer) {
                return channelSplitter.readInto(channel, buffer, 0, buffer.length);
            }
        });
    }

    private InterleavedSampleReader createPcmConverter(ChannelReader streamDecoder) {
        // Pulls one channel at a time from the previous stage into a full buffer, the same way the
        // splitter is read above.
        return new InterleavedSampleReader(this.channelCount, 10, 12288, new ByteSource() {
            @Override
            public int readInto(int channel, byte[] buffer) {
                return streamDecoder.readInto(channel, buffer, 0, buffer.length);
            }
        });
    }

    public void close() {
        try {
            // shutdownNow interrupts the pool's threads before the decoder and file they read from
            // are released.
            executor.shutdownNow();

            if (dstDecoder != null) {
                dstDecoder.stop();
            }

            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(AudioFileReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
