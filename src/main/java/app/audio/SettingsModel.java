/*
 * Serializable, immutable pair of integer effect settings, race and delay, set once in the
 * constructor.
 */
package app.audio;

import java.io.Serializable;

/** The effect settings that "Save settings" writes: race and delay. */
public class SettingsModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored settings readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final int raceValue;
    private final int delayValue;

    public SettingsModel(int raceValue, int delayValue) {
        this.raceValue = raceValue;
        this.delayValue = delayValue;
    }

    public int getRaceValue() {
        return raceValue;
    }

    public int getDelayValue() {
        return delayValue;
    }
}
