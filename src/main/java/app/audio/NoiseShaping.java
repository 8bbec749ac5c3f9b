/*
 * Lists the noise shaping choices, each printed through its display label.
 */
package app.audio;

public enum NoiseShaping {
    NO("None"), FLAT("Flat"), SHAPED("Noise Shaping");

    private final String label;

    NoiseShaping(String name) {
        this.label = name;
    }

    @Override
    public String toString() {
        return label;
    }
}
