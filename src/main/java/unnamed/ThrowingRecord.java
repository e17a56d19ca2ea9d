/*
 * ShapeBlock whose write always throws a RuntimeException and writes nothing.
 */
package unnamed;

public final class ThrowingRecord extends ShapeBlock {
    @Override
    public final int write(GrowableByteBuffer growablebytebuffer, int offset) {
        throw new RuntimeException();
    }
}
