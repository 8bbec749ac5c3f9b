package app.audio;

/** Advances a task's progress by one step. */
public interface StepIncrementer {
    /**
     * Each call counts one finished step.
     */
    void advance();
}
