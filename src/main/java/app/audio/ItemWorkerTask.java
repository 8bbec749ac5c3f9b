/*
 * Base for callables that each process one track entry and then report back to a shared
 * coordinator. call delegates to runStep, which runs the subclass's produceItem unless the thread
 * is already interrupted, then counts down the coordinator's latch so waiters learn this task has
 * finished. Subclasses use the step fields to tick a StepIncrementer in fixed increments up to the
 * read counter. A failure marks the item as an error and releases the coordinator's semaphore.
 */
package app.audio;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ixtavik.htl.gui.main.EncodingSettings;
import com.ixtavik.htl.gui.main.JobState;
import com.ixtavik.htl.gui.main.TrackEntry;

public abstract class ItemWorkerTask implements Callable {

    private TrackEntry item;
    private long readCounter;
    private long currentStep;
    private long stepSize;
    private EncodingSettings configModel;
    private StepIncrementer incrementer;
    private boolean active;
    private final CoreController coordinator;

    public ItemWorkerTask(TrackEntry item, EncodingSettings configModel, CoreController coreController) {
        this.item = item;
        this.configModel = configModel;
        this.coordinator = coreController;
        stepSize = 0l;
        currentStep = 0l;
        readCounter = 0l;
        active = true;
    }

    public abstract TrackEntry produceItem() throws Exception;

    /**
     * Filter whose nextBlock requests source blocks of the fixed BUFFER_SIZE.
     */
    protected static class BufferHolder extends AudioFilter {

        private static final int BUFFER_SIZE = 1024;

        @Override
        public AudioBlock nextBlock() {
            return readSourceBlock(BUFFER_SIZE);
        }
    }

    public final TrackEntry runStep() {
        TrackEntry tableItem = null;
        if (!Thread.currentThread().isInterrupted()) {
            try {
                tableItem = produceItem();
            } catch (InterruptedException ie) {
                // An interrupt only resets the item; it is neither marked as an error nor does it
                // release the semaphore.
                getItem().resetIfActive();
            } catch (Exception ex) {
                Logger.getLogger(ItemWorkerTask.class.getName()).log(Level.SEVERE, null, ex);
                // Any other failure flags the item and hands a permit back to the coordinator's
                // semaphore.
                getItem().setState(JobState.ERROR);
                releaseSemaphore();
            }
        }
        // notify requires holding the latch's monitor, so the countdown and the notify share one
        // synchronized block.
        synchronized (getLatch()) {
            getLatch().countDown();
            getLatch().notify();
        }
        System.gc();
        return tableItem;
    }

    public Semaphore getSemaphore() {
        return coordinator.getSemaphore();
    }

    public CountDownLatch getLatch() {
        return coordinator.getLatch();
    }

    /**
     * Adds stepSize to currentStep and ticks the incrementer only while currentStep is below
     * readCounter; with no incrementer nothing changes. Example: with stepSize 100 and readCounter
     * 250, successive calls tick at 0, 100 and 200, then stop once currentStep reaches 300.
     */
    protected void advanceProgress() {
        if (incrementer != null) {
            if (getCurrentStep() < getReadCounter()) {
                setCurrentStep(getCurrentStep() + getStepSize());
                incrementer.advance();
            }
        }
    }

    public void setIncrementer(StepIncrementer increaser) {
        this.incrementer = increaser;
    }

    public TrackEntry getItem() {
        return item;
    }

    public void setItem(TrackEntry item) {
        this.item = item;
    }

    public long getReadCounter() {
        return readCounter;
    }

    public void setReadCounter(long readCounter) {
        this.readCounter = readCounter;
    }

    public long getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(long currentStep) {
        this.currentStep = currentStep;
    }

    public long getStepSize() {
        return stepSize;
    }

    public void setStepSize(long stepSize) {
        this.stepSize = stepSize;
    }

    public EncodingSettings getConfigModel() {
        return configModel;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    /**
     * notifyAll is legal only while holding the semaphore's monitor, hence the synchronized block
     * around the release.
     */
    protected void releaseSemaphore() {
        synchronized (getSemaphore()) {
            getSemaphore().release();
            getSemaphore().notifyAll();
        }
    }

    @Override
    public Object call() throws Exception {
        return runStep();
    }
}
