/*
 * Reads FLAC files as a byte source. An instance made without arguments has no reader and is used
 * through open(), which returns a new instance bound to the file. Reads, metadata and rewinding
 * all go through that instance's reader.
 */
package app.audio;

import java.io.FileNotFoundException;

import org.jflac.metadata.StreamInfo;

@CodecInfo(name = "flac")
public class FlacCodec implements AudioSourceOpener
{
    private final FlacFileReader reader;
    private FlacFormat format;

    public FlacCodec()
    {
        this.reader = null;
    }

    public FlacCodec(String filePath) throws FileNotFoundException
    {
        this.reader = new FlacFileReader(filePath);
    }

    @Override
    public AudioSourceOpener open(String filePath) throws FileNotFoundException
    {
        return new FlacCodec(filePath);
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length)
    {
        // Without a reader, as on the instance open() is called on, nothing is read.
        if(this.reader != null) {
            return this.reader.read(buffer, offset, length);
        }
        return 0;
    }

    @Override
    public MetaInformation getMetaData()
    {
        if(this.reader != null) {
            // Stream info is read once and cached, together with the reader's stream position at
            // that moment.
            if(this.format == null) {
                final StreamInfo streamInfo = this.reader.getStreamInfo();
                this.format = new FlacFormat(streamInfo, new FlacFrameLocation(this.reader.getInput(), this.reader.getStreamPosition()));
            }
        }
        return this.format;
    }

    @Override
    public MetaInformation getSourceMetaData()
    {
        return this.getMetaData();
    }

    @Override
    public void reset()
    {
        this.reader.rewind();
    }

}
