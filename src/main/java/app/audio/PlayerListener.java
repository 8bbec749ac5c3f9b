package app.audio;

public interface PlayerListener {

    public void onPositionChanged(FlacStreamInfo streamInfo);
    
    public void onStateChanged(PcmFrame start);

}
