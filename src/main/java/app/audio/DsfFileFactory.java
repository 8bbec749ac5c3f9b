/*
 * Recognises DSF files and builds their metadata from a single shared DsfFileReader. canRead
 * parses the whole file and checks it; createParser and readMetadata call canRead first and then
 * read chunks from the parser state that this parse left behind. Since the parser is shared, each
 * call replaces the state from the previous file.
 */
package app.audio;

import java.io.File;
import java.io.IOException;

public class DsfFileFactory implements AudioFileFactory {

    private final DsfFileReader parser;

    public DsfFileFactory() {
        parser = new DsfFileReader();
    }

    @Override
    public ChunkParser<?, ?> createParser(File file) {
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
    public MetaInformation readMetadata(File file) {
        if (canRead(file)) {
            MutableTrackInfo dsdMetaDataModel = new MutableTrackInfo();
            // Valid only because canRead just parsed this file into the shared parser.
            DsfFmtChunk fmtChunkHeader = parser.getChunk(DsfFmtChunk.class);
            dsdMetaDataModel.setChannelCount(fmtChunkHeader.getChannelCount());
            dsdMetaDataModel.setSampleRate(fmtChunkHeader.getSampleRate());
            DataChunk dataChunkHeader = parser.getChunk(DataChunk.class);
            dsdMetaDataModel.setAudioDataOffset((int) dataChunkHeader.getDataOffset());
            // One bit per sample per channel, so 8 samples make a byte: 2822400 samples on 2
            // channels give 705600 bytes.
            dsdMetaDataModel.setTrackSize(fmtChunkHeader.getSampleCount() * fmtChunkHeader.getChannelCount() / 8);
            // Integer division gives whole seconds, dropping any fraction.
            dsdMetaDataModel.setTrackLength((int) (fmtChunkHeader.getSampleCount() / fmtChunkHeader.getSampleRate()));
            dsdMetaDataModel.setAudioExtension(FileExtension.DSF);
            dsdMetaDataModel.setFormat(SampleEncoding.NONE);
            dsdMetaDataModel.setBitDepth(BitDepth.BIT_1);
            // Bytes per second for 1-bit audio: 2822400 Hz on 2 channels gives 705600.
            dsdMetaDataModel.setByteRate(fmtChunkHeader.getSampleRate()
                                         * fmtChunkHeader.getChannelCount() / 8);
            return dsdMetaDataModel;
        } else {
            return null;
        }
    }

}
