/*
 * Receives elements of type F one at a time through accept.
 */
package app.audio;

public interface Sink<F> {
    void accept(F element);
}
