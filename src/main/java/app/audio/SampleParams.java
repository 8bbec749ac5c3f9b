/*
 * Holds a sample's size in bytes and its duration, both integers that start at zero.
 */
package app.audio;

class SampleParams {
    private int sampleByteSize;
    private int sampleDuration;

    SampleParams(){
        sampleDuration = 0;
        sampleByteSize = 0;
    }

    public int getSampleByteSize() {
        return sampleByteSize;
    }

    public void setSampleByteSize(int sampleByteSize) {
        this.sampleByteSize = sampleByteSize;
    }

    public int getSampleDuration() {
        return sampleDuration;
    }

    public void setSampleDuration(int sampleDuration) {
        this.sampleDuration = sampleDuration;
    }
}
