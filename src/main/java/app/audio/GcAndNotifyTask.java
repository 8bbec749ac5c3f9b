package app.audio;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Waits until the latch is released, runs the garbage collector and then
 * notifies the finished listeners.
 */
public class GcAndNotifyTask implements Runnable {

    private final CountDownLatch latch;
    private final Collection<Stoppable> listeners;


    /**
     * Builds up task.
     *
     * @param latch             awaited before the listeners are notified
     * @param finishedListeners notified once the latch is released
     */
    public GcAndNotifyTask(CountDownLatch latch, Collection<Stoppable> finishedListeners) {
        this.latch = latch;
        this.listeners = finishedListeners;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            // Listeners are notified only once the latch reaches zero. An interrupted wait skips
            // the garbage collection, but the listeners are still stopped.
            latch.await();
            System.gc();
        } catch (InterruptedException ignore) {
        }
        for (Stoppable listener : listeners) {
            listener.stop();
        }
    }

}
