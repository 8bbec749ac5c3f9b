/*
 * Exposes an AudioDecoder as an AudioSource, passing its blocks and output format through.
 */
package app.audio;

public class LiveAudioSource extends AudioSource {

    private final AudioDecoder decoder;
    private boolean stopped = false;

    public LiveAudioSource(AudioDecoder audioController) {
        this.decoder = audioController;
    }


    @Override
    public AudioBlock getBlock(int maximumFrames) {

        AudioBlock readFrames = decoder.readBlock(maximumFrames);
        // Until reset, a missing block becomes an empty one so callers get a block rather than
        // null; after reset null is returned.
        if(readFrames == null && !stopped) {
            return new EmptyAudioBlock();
        } else {
            return readFrames;
        }

    }


    @Override
    public MetaInformation getFormat() {
        return decoder.getOutputFormat();
    }

    @Override
    public void reset() {
        this.stopped = true;
        decoder.reset();
    }

}
