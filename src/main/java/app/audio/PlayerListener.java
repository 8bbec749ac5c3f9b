package app.audio;

import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

public interface PlayerListener {

    public void onPositionChanged(StreamInfo streamInfo);
    
    public void onStateChanged(ByteData start);

}
