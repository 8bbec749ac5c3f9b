/*
 * Pairs a sample count with a duration, both zero until set.
 */
package app.audio;

import lombok.Getter;
import lombok.Setter;

class SampleCountEntry {
    @Getter @Setter
    private int sampleCount = 0;
    @Getter @Setter
    private int sampleDuration = 0;
}
