package app.audio;

import java.io.File;
import java.io.IOException;

public class DsdFileFormat implements AudioFileFactory {
    private final DsdiffFileReader parser = new DsdiffFileReader();


    @Override
    public AudioFileDecoder<?, ?> getParser(File file) {
        return canRead(file) ? parser : null;
    }

    @Override
    public boolean canRead(File file) {
        try {
            parser.parse(file);
        } catch (IOException | DecodeException ex) {
            return false;
        }
        return parser.isValid();
    }


    @Override
    public AudioFormat2 readMetadata(File file) {
        if (canRead(file)) {
            AudioMetaData dsdMetaDataModel = new AudioMetaData();
            DsdiffChannelsChunk channelsChunk = parser.getChunk(DsdiffChannelsChunk.class);
            dsdMetaDataModel.setChannelCount(channelsChunk.getChannelCount());
            SampleRateChunk sampleRateChunk = parser.getChunk(SampleRateChunk.class);
            dsdMetaDataModel.setSampleRate(sampleRateChunk.getSampleRate());
            DsdiffDsdDataChunk dsdSoundDataChunk = parser.getChunk(DsdiffDsdDataChunk.class);
            if (dsdSoundDataChunk != null) {
                dsdMetaDataModel.setDataOffset(dsdSoundDataChunk.getDataOffset());
                dsdMetaDataModel.setDataLength(dsdSoundDataChunk.getDataLength());
            }
            DsdiffDstDataChunk dstSoundDataChunk = parser.getChunk(DsdiffDstDataChunk.class);
            if (dstSoundDataChunk != null) {
                dsdMetaDataModel.setDataOffset(dstSoundDataChunk.getDataOffset());
                dsdMetaDataModel.setDataLength(dstSoundDataChunk.getDataLength());
            }

            dsdMetaDataModel.setCodec(AudioCodec.DFF);
            dsdMetaDataModel.setCompression(AudioFormat3.NONE);
            dsdMetaDataModel.setBitDepth(BitDepth.BIT_1);
            // One bit per sample, so the byte rate is sample rate times channels over eight.
            dsdMetaDataModel.setByteRate(sampleRateChunk.getSampleRate() * channelsChunk.getChannelCount() / 8);

            return dsdMetaDataModel;
        }

        return null;
    }

}
