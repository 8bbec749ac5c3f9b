/*
 * Callback for a FLAC stream's StreamInfo and for its decoded PCM bytes.
 */
package app.audio;

import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

public interface PcmProcessor {

    public void processStreamInfo(StreamInfo streamInfo);
    
    public void processPcm(ByteData start);

}
