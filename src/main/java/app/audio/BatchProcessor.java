/*
 * Runs a batch of audio jobs over the rows of a track table. Each row that is neither FINISHED nor
 * IGNORED gets a TranscodeTask and then an AudioConvertTask on a fresh executor, and both are kept
 * in a FutureBundle queue. A CountDownLatch sized at two per pending row and a Semaphore are
 * exposed through getLatch and getSemaphore, and each task is handed the processor itself. Table
 * UPDATE events become progress reports in units of 100 per row. setTableModel must be called
 * first, or startProcessing does nothing.
 */
package app.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import com.ixtavik.htl.gui.main.EncodingSettings;
import com.ixtavik.htl.gui.main.JobState;
import com.ixtavik.htl.gui.main.TrackEntry;
import com.ixtavik.htl.gui.main.TrackTableModel;

public class BatchProcessor
        implements TableModelListener, CoreController, Stoppable {

    private static final Object instanceLock = new Object();
    /**
     * Created lazily by getInstance, which checks the field again inside instanceLock so that only
     * one instance is built.
     */
    private static volatile BatchProcessor instance;
    private static final int coreCount = Runtime.getRuntime().availableProcessors();
    /**
     * The pool has twice as many threads as the semaphore has permits. For example, with 4 cores
     * there are 8 threads and 4 permits.
     */
    private static final int maxThreads = coreCount * 2;

    private Semaphore semaphore;
    private ExecutorService executor;
    private final ArrayList<StatusListener> statusListeners = new ArrayList<>(0);
    /**
     * Holds this processor itself from construction, so the stoppables handed to GcAndNotifyTask
     * always include it.
     */
    private final ArrayList<Stoppable> stoppables = new ArrayList<>(0);
    private final LinkedBlockingQueue<FutureBundle> futures = new LinkedBlockingQueue<>();

    private CountDownLatch latch;
    private ProgressListener progressListener;
    private TrackTableModel tableModel;
    /**
     * Counts rows already FINISHED when the batch started, plus whatever callers add through
     * incrementCompleted; it feeds both progress totals.
     */
    private int completedCount;

    private BatchProcessor() {
        registerSelf();
    }

    private void registerSelf() {
        stoppables.add(this);
    }

    public static BatchProcessor getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new BatchProcessor();
                }
            }
        }
        return instance;
    }

    public void setTableModel(TrackTableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(this);
    }

    public void setProgressListener(
            ProgressListener progressListener) {
        if (progressListener != null) {
            this.progressListener = progressListener;
        }
    }

    public synchronized boolean startProcessing(final EncodingSettings configModel, ThreadMode processingType) {
        System.gc();
        int latchSize = 0;

        if (tableModel != null) {
            for (StatusListener listener : statusListeners) {
                listener.onStateChanged(BatchState.RUNNING);
            }
            // Each start builds a new executor and semaphore and clears the old bundles, so a
            // batch never reuses a shut-down pool.
            switch (processingType) {
                case MULTITHREAD:
                    executor = Executors.newFixedThreadPool(maxThreads);
                    semaphore = new Semaphore(coreCount, false);
                    futures.clear();
                    break;
                case SINGLETHREAD:
                    executor = Executors.newSingleThreadExecutor();
                    semaphore = new Semaphore(1, false);
                    futures.clear();
                    break;
            }

            completedCount = 0;

            // Each pending item runs two tasks (pre and post processing).
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                TrackEntry tableItem = tableModel.getTrack(i);
                // Example: three rows, one FINISHED, one IGNORED and one pending, give a latch of
                // 2, one count for each of the pending row's two tasks.
                latchSize += ((tableItem.getState() != JobState.FINISHED)
                        && (tableItem.getState() != JobState.IGNORED)) ? 2 : 0;
            }

            latch = new CountDownLatch(latchSize);

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                TrackEntry tableItem = tableModel.getTrack(i);
                // Each row gets its own copy, shared by its two tasks, so one row's tasks never
                // see another row's settings changes.
                EncodingSettings copyConfigModel = configModel.copy();

                if ((tableItem.getState() != JobState.FINISHED)
                        && (tableItem.getState() != JobState.IGNORED)) {
                    tableItem.resetIfActive();
                    FutureBundle futureBundle = new FutureBundle(tableItem);
                    futureBundle.setPreProcessorTask(new TranscodeTask(tableItem, copyConfigModel, this));
                    futureBundle.setPreFuture(executor.submit(futureBundle.getPreProcessorTask()));
                    // The convert task is given the transcode task's future, which links the
                    // second step to the first step's result.
                    futureBundle.setPostProcessorTask(new AudioConvertTask(futureBundle.getPreFuture(),
                            copyConfigModel, this));
                    futureBundle.setPostFuture(executor.submit(futureBundle.getPostProcessorTask()));
                    futures.add(futureBundle);
                }
                else {
                    // FINISHED rows count toward progress as already complete, while IGNORED rows
                    // add to neither the done count nor the total.
                    if (tableItem.getState() != JobState.IGNORED) {
                        incrementCompleted();
                    }
                }
            }
            // Two helper threads are given the latch so they can wait for every task of this batch
            // to count down.
            Thread waiterThread = new Thread(new GcAndNotifyTask(latch,
                    Collections.unmodifiableCollection(stoppables)));
            waiterThread.start();
            Thread futureThread = new Thread(new FutureMonitor(latch));
            futureThread.start();
        }
        // Returns true only when at least one row was queued.
        return !futures.isEmpty();
    }

    public synchronized void stopAll() {
        for (StatusListener listener : statusListeners) {
            listener.onStateChanged(BatchState.STOPPING);
        }
        Thread stopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Tasks are marked inactive before shutdownNow interrupts them.
                for (FutureBundle futureBundle : futures) {
                    futureBundle.getPreProcessorTask().setActive(false);
                    futureBundle.getPostProcessorTask().setActive(false);
                }
                executor.shutdownNow();
                try {
                    // Waits at most two seconds for running tasks to count down, and an interrupt
                    // ends the wait early without error.
                    latch.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Ignore the exception.
                }
                // Each row left in the queue is reset and dropped, so getTotalUnits falls back to
                // 100 afterwards.
                for (FutureBundle futureBundle : futures) {
                    futureBundle.getTableItem().resetIfActive();
                    futures.remove(futureBundle);
                }
                System.gc();
                for (StatusListener listener : statusListeners) {
                    listener.onStateChanged(BatchState.STOPPED);
                }
            }
        });
        stopThread.start();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Only row updates during an active batch are reported, since with an empty queue there is
        // nothing to measure.
        if (e.getType() == TableModelEvent.UPDATE) {
            if (!futures.isEmpty()) {
                progressListener.onProgress(getOverallProgress(), getTotalUnits());
            }
        }
    }

    /**
     * Adds 100 per completed row to each queued row's average progress. Example: 2 completed rows
     * plus queued rows at 50 and 30 give 280 out of getTotalUnits of 400.
     */
    public long getOverallProgress() {
        long overallProgress = completedCount * 100;
        for (FutureBundle futureBundle : futures) {
            overallProgress += futureBundle.getTableItem().getAverageProgress();
        }
        return overallProgress;
    }

    public LinkedBlockingQueue<FutureBundle> getFutures(){
        return futures;
    }

    public void incrementCompleted() {
        completedCount++;
    }

    public long getTotalUnits() {
        if (!futures.isEmpty()) {
            return (futures.size() + completedCount) * 100;
        }
        // With no rows queued it returns 100, so a caller dividing by it never divides by zero.
        return 100L;
    }

    public void addStatusListener(StatusListener listener){
        // Listeners are matched with equals, and a repeated add is ignored.
        if(!statusListeners.contains(listener)){
            statusListeners.add(listener);
        }
    }

    public void addStoppable(Stoppable listener){
        if(!stoppables.contains(listener)){
            stoppables.add(listener);
        }
    }

    @Override
    public void stop() {
        // Lets the processor sit in its own stoppables list, so stopping that list triggers
        // stopAll.
        stopAll();
    }

    @Override
    public synchronized Semaphore getSemaphore() {
        return semaphore;
    }

    @Override
    public synchronized CountDownLatch getLatch() {
        return latch;
    }

    /**
     * Ties one table row to its transcode and convert tasks and their futures. isDone holds only
     * once both futures are set and finished.
     */
    class FutureBundle {
        private final TrackEntry tableItem;
        private Future<TrackEntry> preFuture;
        private Future<TrackEntry> postFuture;
        private TranscodeTask preProcessorTask;
        private AudioConvertTask postProcessorTask;

        FutureBundle(TrackEntry tableItem) {
            this.tableItem = tableItem;
        }

        public TrackEntry getTableItem() {
            return tableItem;
        }

        public Future<TrackEntry> getPreFuture() {
            return preFuture;
        }

        public void setPreFuture(Future<TrackEntry> preFuture) {
            this.preFuture = preFuture;
        }

        public void setPostFuture(Future<TrackEntry> postFuture) {
            this.postFuture = postFuture;
        }

        public TranscodeTask getPreProcessorTask() {
            return preProcessorTask;
        }

        public void setPreProcessorTask(TranscodeTask preProcessorTask) {
            this.preProcessorTask = preProcessorTask;
        }

        public AudioConvertTask getPostProcessorTask() {
            return postProcessorTask;
        }

        public void setPostProcessorTask(AudioConvertTask postProcessorTask) {
            this.postProcessorTask = postProcessorTask;
        }

        public boolean isDone() {
            return preFuture.isDone() && postFuture.isDone();
        }

    }

}
