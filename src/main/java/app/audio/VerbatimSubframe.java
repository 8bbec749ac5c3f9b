package app.audio;

import java.io.IOException;

public class VerbatimSubframe extends Subframe {

    private final int[] samples;

    public VerbatimSubframe(BitReader bitReader,
                           FrameHeader header,
                           ChannelData channelData,
                           int bps, int wastedBits) throws IOException {
        super(header, wastedBits);
        samples = channelData.getResidual();

        for (int i = 0; i < header.blockSize; i++) {
            samples[i] = bitReader.readBits(bps);
        }
        System.arraycopy(samples, 0, channelData.getOutput(), 0, header.blockSize);
    }

    @Override
    public String toString() {
        return "ChannelVerbatim: WastedBits=" + this.wastedBits;
    }
}
