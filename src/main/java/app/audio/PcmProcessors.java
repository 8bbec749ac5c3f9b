/*
 * Fans the decoder's stream-info and PCM-frame callbacks out to every registered processor.
 * Registration and dispatch lock the same set, so a processor added from another thread waits
 * until the current dispatch finishes.
 */
package app.audio;

import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

import java.util.HashSet;
import java.util.Iterator;

class PcmProcessors implements PcmProcessor {

    /**
     * Being a set, the same processor added twice is still called only once per event, and call
     * order is not defined.
     */
    private final HashSet processors = new HashSet();

    public void addProcessor(PcmProcessor processor) {
        synchronized (this.processors) {
            this.processors.add(processor);
        }
    }

    @Override
    public void processStreamInfo(StreamInfo streamInfo) {
        synchronized (this.processors) {
            // Each processor gets the same StreamInfo object in turn, while the set lock is held.
            Iterator it = this.processors.iterator();

            while (it.hasNext()) {
                PcmProcessor listener = (PcmProcessor) it.next();
                listener.processStreamInfo(streamInfo);
            }
        }
    }

    @Override
    public void processPcm(ByteData frame) {
        synchronized (this.processors) {
            // Every processor receives the same ByteData frame, so any change one processor makes
            // to it is seen by those called after it.
            Iterator it = this.processors.iterator();

            while (it.hasNext()) {
                PcmProcessor listener = (PcmProcessor) it.next();
                listener.processPcm(frame);
            }
        }
    }

    public boolean isEmpty() {
        return this.processors.size() == 0;
    }
}
