/*
 * Decodes a constant subframe: reads one unsigned value of bitsPerSample bits from the stream and
 * copies it into every sample slot of the block.
 */
package app.audio;

import java.io.IOException;

import org.jflac.frame.Channel;
import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

public class ConstantSubframe extends Channel {

    private int constantValue;


    public ConstantSubframe(BitInputStream in, Header frame, ChannelData samples, int bitsPerSample, int wastedBits)
            throws IOException {
        super(frame, wastedBits);
        constantValue = in.readRawUInt(bitsPerSample);
        // Fills indices 0 to blockSize - 1, so the output array needs at least blockSize entries.
        for (int i = 0; i < frame.blockSize; i++) {
            samples.getOutput()[i] = constantValue;
        }
    }


    @Override
    public String toString() {
        return "ChannelConstant: Value=" + constantValue + " WastedBits=" + wastedBits;
    }

}
