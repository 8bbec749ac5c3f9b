package app.audio;

import java.io.IOException;

public class VerbatimChannel extends Subframe {

    private final int[] samples;

    public VerbatimChannel(BitReader bitReader,
                           FrameHeader header,
                           IntPairBuffer channelData,
                           int bps, int wastedBits) throws IOException {
        super(header, wastedBits);
        samples = channelData.getSecond();

        for (int i = 0; i < header.blockSize; i++) {
            samples[i] = bitReader.readBits(bps);
        }
        System.arraycopy(samples, 0, channelData.getFirst(), 0, header.blockSize);
    }

    @Override
    public String toString() {
        return "ChannelVerbatim: WastedBits=" + this.wastedBits;
    }
}
