/*
 * Recognizes DSDIFF files by parsing them with one shared reader, then builds track metadata from
 * the parsed chunks. Both createParser and readMetadata call canRead first, so each call parses
 * the file again and leaves its chunks in the shared reader. createParser then returns that same
 * reader instance, and the next parse replaces its contents.
 */
package app.audio;

import java.io.File;
import java.io.IOException;

public class DsdiffFileFactory implements AudioFileFactory {
    private final DsdiffFileReader parser = new DsdiffFileReader();


    @Override
    public ChunkParser<?, ?> createParser(File file) {
        return canRead(file) ? parser : null;
    }

    @Override
    public boolean canRead(File file) {
        try {
            // A parse failure of either exception type means the file is not readable; otherwise
            // the reader's own validity check decides.
            parser.parse(file);
        } catch (IOException | DecodeException ex) {
            return false;
        }
        return parser.isValid();
    }


    @Override
    public MetaInformation readMetadata(File file) {
        if (canRead(file)) {
            MutableTrackInfo dsdMetaDataModel = new MutableTrackInfo();
            DsdiffChannelsChunk channelsChunk = parser.getChunk(DsdiffChannelsChunk.class);
            dsdMetaDataModel.setChannelCount(channelsChunk.getChannelCount());
            SampleRateChunk sampleRateChunk = parser.getChunk(SampleRateChunk.class);
            dsdMetaDataModel.setSampleRate(sampleRateChunk.getSampleRate());
            DsdiffDsdDataChunk dsdSoundDataChunk = parser.getChunk(DsdiffDsdDataChunk.class);
            if (dsdSoundDataChunk != null) {
                dsdMetaDataModel.setAudioDataOffset((int) dsdSoundDataChunk.getDataOffset());
                dsdMetaDataModel.setTrackSize(dsdSoundDataChunk.getDataLength());
            }
            // This branch runs after the DSD branch, so when a DST chunk is present its offset and
            // size replace any set there.
            DsdiffDstDataChunk dstSoundDataChunk = parser.getChunk(DsdiffDstDataChunk.class);
            if (dstSoundDataChunk != null) {
                dsdMetaDataModel.setAudioDataOffset((int) dstSoundDataChunk.getDataOffset());
                // DST frames hold 1/frame rate seconds of DSD each
                DstFrameInfoChunk frameInfo = parser.getChunk(DstFrameInfoChunk.class);
                // Size is the uncompressed DSD byte count: 75 frames at 75 frames/s and 2822400 Hz
                // give 2822400 bits per channel, which is 352800 bytes, times 2 channels for
                // 705600.
                dsdMetaDataModel.setTrackSize(frameInfo.getFrameCount() * sampleRateChunk.getSampleRate() / frameInfo.getFrameRate() / 8 * channelsChunk.getChannelCount());
            }

            dsdMetaDataModel.setAudioExtension(FileExtension.DFF);
            dsdMetaDataModel.setFormat(SampleEncoding.NONE);
            dsdMetaDataModel.setBitDepth(BitDepth.BIT_1);
            // One bit per sample, so the byte rate is sample rate times channels over eight.
            dsdMetaDataModel.setByteRate(sampleRateChunk.getSampleRate() * channelsChunk.getChannelCount() / 8);

            // Integer division truncates to whole seconds: 705600 bytes * 8 / 2 channels / 2822400
            // Hz = 1.
            dsdMetaDataModel.setTrackLength((int) (dsdMetaDataModel.getTrackSize() * 8 / channelsChunk.getChannelCount() / sampleRateChunk.getSampleRate()));
            return dsdMetaDataModel;
        }

        return null;
    }

}
