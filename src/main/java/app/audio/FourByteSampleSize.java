package app.audio;

/** The version scheme of four numbers. */
public class FourByteSampleSize implements Sized {

    @Override
    public int getSize() {
        return 4;
    }
}
