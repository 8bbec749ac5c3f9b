package app.audio;

import java.io.File;

/** Recognizes one DSD container and reads its stream information. */
public interface AudioFileFactory {

    ChunkParser<?, ?> createParser(File file);

    boolean canRead(File file);

    MetaInformation readMetadata(File file);
}
