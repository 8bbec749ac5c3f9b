package app.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a processing chain: a source followed by stages, linked in the
 * order they are added and set up from the source to the sink.
 */
public class ChainBuilder {

    private final List<Object> stages = new ArrayList<>(0);

    public void add(Object stage) {
        stages.add(stage);
    }

    public int size() {
        return stages.size();
    }

    /** A chain is ready once a source is followed by at least one stage. */
    public boolean isReady() {
        return stages.size() > 1 && stages.get(0) instanceof BlockSource
                && stages.get(stages.size() - 1) instanceof AudioFilter;
    }

    /**
     * Call only when isReady(); every stage after the first must be an AudioFilter, or the cast
     * fails.
     */
    public OutputUnitWrapper build() {
        // All stages are linked before any is prepared, so each prepare sees the whole chain
        // upstream.
        for (int i = 1; i < stages.size(); i++) {
            ((AudioFilter) stages.get(i)).setSource((FormatProvider) stages.get(i - 1));
        }
        for (int i = 1; i < stages.size(); i++) {
            ((AudioFilter) stages.get(i)).prepare();
        }
        return new OutputUnitWrapper(stages);
    }
}
