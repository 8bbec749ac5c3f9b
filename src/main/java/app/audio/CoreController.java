package app.audio;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/** Coordinates the worker tasks of a batch. */
public interface CoreController {
    Semaphore getSemaphore();

    CountDownLatch getLatch();
}
