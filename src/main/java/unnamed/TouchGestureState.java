/*
 * Mutable state for touch gestures: scroll, zoom and tap flags, an optional scroll callback and a
 * detector, plus an enabled flag fixed at construction.
 */
package unnamed;

public class TouchGestureState {

    public boolean scrolling = false;
    public boolean zooming = false;
    public boolean tapping = false;
    public ScrollListener scrollListener = null;
    public final boolean enabled;
    public TouchDetector detector;

    public TouchGestureState(boolean enabled) {
        this.enabled = enabled;
    }

    public static interface ScrollListener {

        /**
         * Receives the scroll movement as two float deltas.
         */
        public void onScroll(float deltaX, float deltaY);
    }
}
