package app.audio;

/** The version scheme of four numbers. */
public class FourPartVersionScheme implements VersionScheme {

    /**
     * A version of this scheme always has four numbers.
     */
    @Override
    public int getSize() {
        return 4;
    }
}
