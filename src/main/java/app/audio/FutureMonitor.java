/*
 * Waits to be woken through the latch object's monitor, then closes, removes and counts each
 * finished bundle in the shared BatchProcessor registry, repeating until the registry holds no
 * futures.
 */
package app.audio;

import java.util.concurrent.CountDownLatch;

public class FutureMonitor implements Runnable {

	private final CountDownLatch latch;
	private final BatchProcessor registry;
	
	
	public FutureMonitor(CountDownLatch latch) {
		this.latch = latch;
		this.registry = BatchProcessor.getInstance();
	}

	@Override
	public void run() {

            // Waits for a signal, then closes and removes finished futures
            do {
            synchronized (this.latch) {
                    try {
                            // Uses the latch only as a monitor, so this proceeds when another
                            // thread calls notify or notifyAll on the same object; the latch count
                            // is not consulted.
                            this.latch.wait();
                    } catch (InterruptedException e) {
                            // Restores the interrupt flag and stops monitoring.
                            Thread.currentThread().interrupt();
                            return;
                    }

                for (var bundle: this.registry.getFutures()) {
                    if (bundle.isDone()) {
                        bundle.getTableItem().close();
                        this.registry.getFutures().remove(bundle);
                        this.registry.incrementCompleted();
                        System.gc();
                    }
                }

            }
        } while (!this.registry.getFutures().isEmpty());
	}

}
