/*
 * Supplies the stream's information as an AudioBlock.
 */
package app.audio;

@Weighted
public interface StreamInfoSource {

   AudioBlock getStreamInfo();
}
