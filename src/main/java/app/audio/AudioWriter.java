package app.audio;

import java.nio.ByteBuffer;

/**
 * 
 * AudioWriter writes sample values into byte buffers for a given model.
 * 
 */

public interface AudioWriter<T> {

    /**
     * Writes the given sample value into the buffer according to the model.
     * @param model     model of the writer
     * @param buffer    output buffer
     * @param value     sample value
     */
    void writeSamples(MetaInformation<T> model, ByteBuffer buffer, double value);

    /**
     * Allocate a ByteBuffer, with byte representation of sample size
     * @param model     model of the writer
     * @return   ByteBuffer with allocated memory
     */
    ByteBuffer allocateBuffer(MetaInformation<T> model);

}
