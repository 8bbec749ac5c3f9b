package app.audio;

import java.io.IOException;

/** Reads the residual of a FLAC subframe. */
public abstract class ResidualReaderBase {
    protected final RiceParameterBuffer riceBuffer = new RiceParameterBuffer();

    abstract void readResidual(BitReader inputStream, int predictorOrder, int partitionOrder, FrameHeader header, int[] residual) throws IOException;
}
