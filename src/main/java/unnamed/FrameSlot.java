/*
 * Plain holder that pairs an index and a payload with a validity flag.
 */
package unnamed;

public final class FrameSlot {
    int index;
    WireCodec payload;
    boolean valid;
}
