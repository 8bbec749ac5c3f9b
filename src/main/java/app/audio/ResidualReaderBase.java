/*
 * Base for readers that decode a FLAC subframe's residual into an int array. Subclasses share a
 * Rice parameter buffer.
 */
package app.audio;

import java.io.IOException;

import org.jflac.frame.Header;
import org.jflac.io.BitInputStream;

/** Reads the residual of a FLAC subframe. */
public abstract class ResidualReaderBase {
    protected final RiceParameterBuffer riceBuffer = new RiceParameterBuffer();

    abstract void readResidual(BitInputStream inputStream, int predictorOrder, int partitionOrder, Header header, int[] residual) throws IOException;
}
