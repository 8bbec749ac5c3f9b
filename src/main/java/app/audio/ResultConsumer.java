/*
 * Callback that receives a single result of type R.
 */
package app.audio;

public interface ResultConsumer<R> {
    void accept(R result);
}
