package app.audio;

public interface ChunkReader {

	public int readInto(int samplesPerChannel, byte[] buffer, int offset, int length);

}
