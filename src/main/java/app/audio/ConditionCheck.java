package app.audio;

/**
 * Represents a condition that can be checked.
 */
public interface ConditionCheck {
    /**
     * Returns true when the condition currently holds.
     */
    boolean isSatisfied();
}
