/*
 * A FixedByteBuffer subclass whose only constructor passes zero upward.
 */
package app.audio;

class EndOfStreamBuffer extends FixedByteBuffer {
    EndOfStreamBuffer() {
        super(0);
    }
}
