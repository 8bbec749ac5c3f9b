package app.audio;

public interface FormatProvider
{

    public AudioFormat2 getFormat();

}
