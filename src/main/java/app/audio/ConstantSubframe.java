package app.audio;

import java.io.IOException;

public class ConstantSubframe extends Subframe {

    private int constantValue;


    public ConstantSubframe(BitReader in, FrameHeader frame, ChannelData samples, int bitsPerSample, int wastedBits)
            throws IOException {
        super(frame, wastedBits);
        constantValue = in.readBits(bitsPerSample);
        for (int i = 0; i < frame.blockSize; i++) {
            samples.getOutput()[i] = constantValue;
        }
    }


    @Override
    public String toString() {
        return "ChannelConstant: Value=" + constantValue + " WastedBits=" + wastedBits;
    }

}
