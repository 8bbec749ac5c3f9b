package app.audio;

import java.util.List;

/** A linked chain, seen from its last stage. */
public class OutputUnitWrapper extends OutputUnit {

    private final List<Object> stages;
    private final AudioFilter last;

    public OutputUnitWrapper(List<Object> stages) {
        this.stages = stages;
        // The last element must be an AudioFilter; an empty list fails here.
        this.last = (AudioFilter) stages.get(stages.size() - 1);
    }

    @Override
    public AudioBlock nextBlock() {
        return last.nextBlock();
    }

    @Override
    public MetaInformation getFormat() {
        return last.getFormat();
    }

    /** Resets every stage, from the source to the sink. */
    @Override
    public void reset() {
        // Every stage must implement Resettable, or the cast fails.
        for (Object stage : stages) {
            ((Resettable) stage).reset();
        }
    }
}
