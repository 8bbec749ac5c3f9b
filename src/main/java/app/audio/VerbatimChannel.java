/*
 * Decodes a FLAC verbatim subframe. It reads header.blockSize raw unsigned samples of bps bits
 * each into channelData's residual array, then copies them into the channel's output array.
 */
package app.audio;

import java.io.IOException;

import org.jflac.frame.Channel;
import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

public class VerbatimChannel extends Channel {

    private final int[] samples;

    public VerbatimChannel(BitInputStream bitReader,
                           Header header,
                           ChannelData channelData,
                           int bps, int wastedBits) throws IOException {
        super(header, wastedBits);
        // The residual array is reused as scratch, so it must hold at least blockSize entries, and
        // its previous contents are overwritten.
        samples = channelData.getResidual();

        for (int i = 0; i < header.blockSize; i++) {
            samples[i] = bitReader.readRawUInt(bps);
        }
        // Only the first blockSize samples are copied, and the output array must be at least that
        // long.
        System.arraycopy(samples, 0, channelData.getOutput(), 0, header.blockSize);
    }

    @Override
    public String toString() {
        return "ChannelVerbatim: WastedBits=" + this.wastedBits;
    }
}
