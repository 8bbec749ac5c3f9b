package app.audio;

public class LiveAudioSource extends AbstractChunk {

    private final AudioDecoder decoder;
    private boolean stopped = false;

    public LiveAudioSource(AudioDecoder audioController) {
        this.decoder = audioController;
    }


    @Override
    public AudioBlock read(int maximumFrames) {

        AudioBlock readFrames = decoder.read(maximumFrames);
        if(readFrames == null && !stopped) {
            return new EmptyAudioBlock();
        } else {
            return readFrames;
        }

    }


    @Override
    public AudioFormat2 getMetaData() {
        AudioFormat2 decoderFormat = decoder.getMetaData();
        return decoder.getMetaData();
    }

    @Override
    public void reset() {
        this.stopped = true;
        decoder.close();
    }

}
