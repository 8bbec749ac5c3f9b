/*
 * A plain mutable holder for one track's audio properties that answers MetaInformation through
 * simple getters. Values enter through the full constructor, the copy constructor or the setters;
 * trackName and additionalMetaData have no setters, so only a constructor can set them.
 * AudioFileReader builds a copy with the copy constructor and then changes its track length,
 * leaving the source untouched.
 */
package app.audio;

/**
 * Implements the raw MetaInformation type; T is only the type of the extra metadata object.
 */
public class MutableTrackInfo<T> implements MetaInformation {
    private int sampleRate;
    private BitDepth bitDepth;
    private int byteRate;
    private int channelCount;
    private SampleEncoding format;
    private int trackLength;
    private long trackSize;
    private String trackName;
    /**
     * Stored as an int although trackSize is a long, so offsets are limited to the int range.
     */
    private int audioDataOffset;
    private FileExtension audioExtension;
    /**
     * Extra format-specific metadata; a copy holds the same object reference, not a duplicate of
     * it.
     */
    private T additionalMetaData;

    /**
     * Leaves numeric fields at zero and object fields null; trackName and additionalMetaData then
     * stay null for good.
     */
    public MutableTrackInfo() {
    }

    /**
     * Parameter names differ from field names (bitsPerSample, channelCounter, audioFormat); each
     * maps to the field assigned in the same position below.
     */
    public MutableTrackInfo(int sampleRate, BitDepth bitsPerSample, int byteRate, int channelCounter, SampleEncoding audioFormat, int trackLength, long trackSize, String trackName, int audioDataOffset, FileExtension audioExtension, T additionalMetaData) {
        this.sampleRate = sampleRate;
        this.bitDepth = bitsPerSample;
        this.byteRate = byteRate;
        this.channelCount = channelCounter;
        this.format = audioFormat;
        this.trackLength = trackLength;
        this.trackSize = trackSize;
        this.trackName = trackName;
        this.audioDataOffset = audioDataOffset;
        this.audioExtension = audioExtension;
        this.additionalMetaData = additionalMetaData;
    }

    /**
     * Snapshots every field through the model's getters into the full constructor; setters called
     * on the copy later replace its own fields and do not affect the model.
     */
    public MutableTrackInfo(MetaInformation<T> model) {
        this(model.getSampleRate(), model.getBitDepth(), model.getByteRate(), model.getChannelCount(), model.getFormat(), model.getTrackLength(), model.getTrackSize(), model.getTrackName(), model.getAudioDataOffset(), model.getAudioExtension(), model.getAdditionalMetaData());
    }

    /**
     * @return the sampleRate
     */
    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * @return the bitDepth
     */
    @Override
    public BitDepth getBitDepth() {
        return bitDepth;
    }

    /**
     * @return the byteRate
     */
    @Override
    public int getByteRate() {
        return byteRate;
    }

    /**
     * @return the channelCount
     */
    @Override
    public int getChannelCount() {
        return channelCount;
    }

    /**
     * @return the format
     */
    @Override
    public SampleEncoding getFormat() {
        return format;
    }

    /**
     * @return the trackLength
     */
    @Override
    public int getTrackLength() {
        return trackLength;
    }

    /**
     * @return the trackSize
     */
    @Override
    public long getTrackSize() {
        return trackSize;
    }

    /**
     * @return the trackName
     */
    @Override
    public String getTrackName() {
        return trackName;
    }

    /**
     * @return the audioDataOffset
     */
    @Override
    public int getAudioDataOffset() {
        return audioDataOffset;
    }

    /**
     * @return the audioExtension
     */
    @Override
    public FileExtension getAudioExtension() {
        return audioExtension;
    }

    /**
     * @return the additionalMetaData
     */
    @Override
    public T getAdditionalMetaData() {
        return additionalMetaData;
    }

    /**
     * @param sampleRate the sampleRate to set
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * @param bitsPerSample the bitDepth to set
     */
    public void setBitDepth(BitDepth bitsPerSample) {
        this.bitDepth = bitsPerSample;
    }

    /**
     * @param byteRate the byteRate to set
     */
    public void setByteRate(int byteRate) {
        this.byteRate = byteRate;
    }

    /**
     * @param channelCounter the channelCount to set
     */
    public void setChannelCount(int channelCounter) {
        this.channelCount = channelCounter;
    }

    /**
     * @param audioFormat the format to set
     */
    public void setFormat(SampleEncoding audioFormat) {
        this.format = audioFormat;
    }

    /**
     * @param trackLength the trackLength to set
     */
    public void setTrackLength(int trackLength) {
        // AudioFileReader sets this to a DST decoder's length divided by its sample rate.
        this.trackLength = trackLength;
    }

    /**
     * @param trackSize the trackSize to set
     */
    public void setTrackSize(long trackSize) {
        this.trackSize = trackSize;
    }

    public void setAudioDataOffset(int audioDataOffset) {
        this.audioDataOffset = audioDataOffset;
    }

    public void setAudioExtension(FileExtension audioExtension) {
        this.audioExtension = audioExtension;
    }

}
