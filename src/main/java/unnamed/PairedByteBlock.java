/*
 * Base for graphics orders that begin with two unsigned bytes. parse stores them in first and
 * second, advances the shared offset by two, and then lets readExtra consume the rest.
 */
package unnamed;

public abstract class PairedByteBlock extends GraphicsOrder {
    public int first, second;
    /**
     * offsetHolder[0] already points past the two bytes, and implementations must advance it past
     * whatever they read.
     */
    protected abstract void readExtra(ReceivingBuffer buffer, int[] offsetHolder);

    @Override
    protected final void parse(ReceivingBuffer buffer, int[] offsetHolder) {
        {
            int offset = offsetHolder[0];
            first = 0xff & buffer.buffer.get(offset);
            offsetHolder[0] += 1;
        }

        {
            int offset = offsetHolder[0];
            second = 0xff & buffer.buffer.get(offset);
            offsetHolder[0] += 1;
        }
        readExtra(buffer, offsetHolder);
    }
}
