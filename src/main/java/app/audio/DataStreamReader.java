/*
 * Wraps an input stream as a DataInputStream, adding no behaviour.
 */
package app.audio;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataStreamReader extends DataInputStream
{

    public DataStreamReader(InputStream in)
    {
        super(in);
    }

}
