package app.audio;

import java.io.File;
import java.io.IOException;

public class DsfFileFactory implements AudioFileFactory {

    private final DsfFileReader parser;

    public DsfFileFactory() {
        parser = new DsfFileReader();
    }

    @Override
    public AudioFileDecoder<?, ?> createReader(File file) {
        if (canRead(file)) {
            return parser;
        } else {
            return null;
        }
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
    public AudioFormat2 getMetaData(File file) {
        if (canRead(file)) {
            AudioMetaData dsdMetaDataModel = new AudioMetaData();
            DsfFmtChunk fmtChunkHeader = parser.getChunk(DsfFmtChunk.class);
            dsdMetaDataModel.setChannelCount(fmtChunkHeader.getChannels());
            dsdMetaDataModel.setSampleRate(fmtChunkHeader.getSampleRate());
            DataChunk dataChunkHeader = parser.getChunk(DataChunk.class);
            dsdMetaDataModel.setAudioDataOffset(dataChunkHeader.getDataOffset());
            dsdMetaDataModel.setTrackSize(dataChunkHeader.getDataSize());
            dsdMetaDataModel.setCodec(AudioCodec.DSF);
            dsdMetaDataModel.setFormat(AudioFormat3.NONE);
            dsdMetaDataModel.setBitDepth(BitDepth.BIT_1);
            dsdMetaDataModel.setByteRate(fmtChunkHeader.getSampleRate()
                                         * fmtChunkHeader.getChannels() / 8);
            return dsdMetaDataModel;
        } else {
            return null;
        }
    }

}
