package app.audio;

/**
 * A unit of work that runs its {@link #doWork()} again and again on its own
 * thread until it is stopped or interrupted.
 */
public abstract class AbstractWorker implements Runnable {

    private volatile StreamState state = StreamState.RUNNING;
    private String name2 = getClass().getSimpleName();
    private int priority2 = Thread.NORM_PRIORITY;

    public abstract void doWork();

    @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        thread.setName(name2);
        thread.setPriority(priority2);
        while (state == StreamState.RUNNING && !thread.isInterrupted()) {
            doWork();
        }
    }

    public StreamState getState() {
        return state;
    }

    public void setName2(String name) {
        this.name2 = name;
    }

    public void setPriority2(int priority) {
        this.priority2 = priority;
    }

    public void stop() {
        state = StreamState.STOPPED;
    }
}
