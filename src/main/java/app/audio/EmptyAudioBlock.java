package app.audio;

/** The end of a stream. */
public class EmptyAudioBlock extends AudioBlock {

    public EmptyAudioBlock() {
        // Zero frames mark the end of a stream.
        super(new double[0], new double[0], 0);
    }
}
