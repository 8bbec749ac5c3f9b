package app.audio;

/**
 * A unit of work that runs its {@link #doWork()} again and again on its own
 * thread until it is stopped or interrupted.
 */
public abstract class AbstractWorker implements Runnable {

    private volatile StreamState state = StreamState.RUNNING;
    private String name = getClass().getSimpleName();
    private int priority = Thread.NORM_PRIORITY;

    public abstract void doWork();

    @Override
    public void run() {
        // Name and priority are applied only when run() starts, so later setter calls don't affect
        // a running worker.
        final Thread thread = Thread.currentThread();
        thread.setName(name);
        thread.setPriority(priority);
        // Checked before each pass, so stop() or an interrupt takes effect only after the current
        // doWork() returns.
        while (state == StreamState.RUNNING && !thread.isInterrupted()) {
            doWork();
        }
    }

    public StreamState getState() {
        return state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void stop() {
        state = StreamState.STOPPED;
    }
}
