package app.audio;

public interface Finishable
{
    public boolean isFinished();
}
