/*
 * Callbacks for metadata blocks, decoded frames and error messages.
 */
package app.audio;

import org.jflac.frame.Frame;

public interface FrameListener {
  void processMetadata(MetadataBlock segment);

  void processFrame(Frame frame);

  void processError(String string);
}
