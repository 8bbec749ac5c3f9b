package app.audio;

import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

import java.util.HashSet;
import java.util.Iterator;

class ProcessorDispatcher implements PlayerListener {

    private final HashSet processors = new HashSet();

    public void addProcessor(PlayerListener processor) {
        synchronized (this.processors) {
            this.processors.add(processor);
        }
    }

    @Override
    public void onPositionChanged(StreamInfo streamInfo) {
        synchronized (this.processors) {
            Iterator it = this.processors.iterator();

            while (it.hasNext()) {
                PlayerListener listener = (PlayerListener) it.next();
                listener.onPositionChanged(streamInfo);
            }
        }
    }

    @Override
    public void onStateChanged(ByteData frame) {
        synchronized (this.processors) {
            Iterator it = this.processors.iterator();

            while (it.hasNext()) {
                PlayerListener listener = (PlayerListener) it.next();
                listener.onStateChanged(frame);
            }
        }
    }

    public boolean isEmpty() {
        return this.processors.size() == 0;
    }
}
