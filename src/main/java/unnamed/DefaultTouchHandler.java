/*
 * A TouchGestureState whose superclass constructor always receives false.
 */
package unnamed;

public final class DefaultTouchHandler extends TouchGestureState {
    public DefaultTouchHandler() {
        super(false);
    }
}
