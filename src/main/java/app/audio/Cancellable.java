/*
 * Declares one operation, cancel, for work that can be called off.
 */
package app.audio;

public interface Cancellable {

    public void cancel();

}
