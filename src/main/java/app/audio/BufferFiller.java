package app.audio;

public interface BufferFiller {

    public void fill();

}
