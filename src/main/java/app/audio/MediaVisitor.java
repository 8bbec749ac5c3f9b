package app.audio;

import org.jflac.frame.Frame;

public interface MediaVisitor {
  void visitAlbum(AbstractSegment segment);

  void visitTrack(Frame frame);

  void visitText(String string);
}
