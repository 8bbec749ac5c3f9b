/*
 * Declares an audio source that can open a path and return itself.
 */
package app.audio;

public interface AudioSourceOpener extends StreamSource {
	
	public AudioSourceOpener open(String path) throws Exception;

}
