package app.audio;

/** A part of a chain that gives up its resources when reset. */
public interface Resettable {
    /**
     * Gives up what the part holds; OutputUnit.close calls this.
     */
    void reset();
}
