package app.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SubChunk(id = "COMM")
public class CommonChunk extends AiffChunk {

    /**
     * The common chunk describes fundamental parameters of the waveform data such as sample rate, bit resolution, and how many channels
     * of digital audio are stored in the FORM AIFF.
     */
    
    private short channels;
    private int sampleFrames;
    private short sampleSize;
    private double sampleRate;    
    @FieldSize(bytes = 4)
    private char [] label = new char[4];

    /**
     * 1=mono, 2=stereo
     */
    public short getChannels() {
        return channels;
    }
    /**
     * Indicates how many sample frames are stored in the sound data chunk.
     */    
    public int getSampleFrames() {
        return sampleFrames;
    }

    /**
     * Defines the number of bits per sample.
     */
    public short getSampleSize() {
        return sampleSize;
    }

    /**
     * Defines sampleRate of the zone in sample frames per second.
     */
    public double getSampleRate() {
        return sampleRate;
    }
    
    /**
     * Returns a copy of the four-character label.
     */
    public char[] getLabel() {
        return label.clone();
    }

    @Override
    public void parseAttributes(ByteBuffer buffer) {
        // Fields are big-endian and read in this order: channels (2 bytes), sampleFrames (4),
        // sampleSize (2), then the 10-byte rate. order() changes the buffer itself, so it stays
        // big-endian afterwards.
        channels = buffer.order(ByteOrder.BIG_ENDIAN).getShort();
        sampleFrames = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
        sampleSize = buffer.order(ByteOrder.BIG_ENDIAN).getShort();

        // we need to convert the 'extended precision floating point number' into a double.
        // 80-bit (10 byte) IEEE Standard 754 floating point number.
        byte[] bytes = new byte[10];
        // Needs ten remaining bytes; with fewer, get() throws BufferUnderflowException.
        for(int i = 0; i < 10; i++){ bytes[i] = buffer.get(); }
        sampleRate = readExtendedDouble(bytes);


        //The label is optional and only read if four more bytes are available.
        if(buffer.position() + 4 <= buffer.limit()) {
            // Without the four extra bytes, the label keeps its four initial zero chars.
            for(int i=0; i<4; i++) {
                label[i] = (char)buffer.get();
            }
        }
    }

    /**
     * Converts 10 bytes into an extended double
     * @param bytes An array of 10 bytes
     * @return The converted value
     */
    private double readExtendedDouble(byte[] bytes) {
        long expon = 0;
        long hiMant = 0;
        long loMant = 0;
        double f;
        // Bit 7 of byte 0 is the sign; the remaining 15 bits are the biased exponent.
        expon = ((bytes[0] & 0x7F) << 8) | (bytes[1] & 0xFF);
        // The 64-bit mantissa is read as two unsigned 32-bit halves. The long casts stop the top
        // byte's shift from turning negative as an int.
        hiMant = (long)(bytes[2] & 0xFF) << 24 |
                (long)(bytes[3] & 0xFF) << 16 |
                (long)(bytes[4] & 0xFF) << 8 |
                (bytes[5] & 0xFF);
        loMant = (long)(bytes[6] & 0xFF) << 24 |
                (long)(bytes[7] & 0xFF) << 16 |
                (long)(bytes[8] & 0xFF) << 8 |
                (bytes[9] & 0xFF);

        if (expon == 0 && hiMant == 0 && loMant == 0) {
            f = 0;
        } else
        {
            // An all-ones exponent (infinity or NaN) is reported as Double.MAX_VALUE.
            if (expon == 32767) {
                f = Double.MAX_VALUE;
            } else {
                // Removes the bias of 16383. The mantissa's integer bit is bit 31 of hiMant, so
                // hiMant scales by 2^(e-31) and loMant by 2^(e-63). Example for 44100 Hz: bytes 40
                // 0E AC 44 00..., e = 16398 - 16383 = 15, and hiMant 0xAC440000 times 2^-16 =
                // 44100.
                expon -= 16383;
                f = hiMant * Math.pow(2, expon -= 31);
                f += loMant * Math.pow(2, expon -= 32);
            }
        }

        // The sign is applied last, so it also reaches zero and the MAX_VALUE case.
        if ((bytes[0] & 0x80) == 0x80)
        { return -f; }
        else
        { return f; }
    }
}
