package app.audio;

public interface Sized {
    public int getSize();
}
