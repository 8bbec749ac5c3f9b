package app.audio;

/** Opens WAVE files named with the long ".wave" extension. */
@CodecInfo(value = {"wave"})
public class WaveFileSource extends WavFileSource {
}
