package app.audio;

class DefaultBox extends FixedByteBuffer {
    DefaultBox() {
        super(0);
    }
}
