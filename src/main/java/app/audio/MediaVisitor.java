package app.audio;

public interface MediaVisitor {
  void visitAlbum(AbstractSegment segment);

  void visitTrack(VideoFrame frame);

  void visitText(String string);
}
