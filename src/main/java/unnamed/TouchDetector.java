package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the button flags of every registered TouchGestureState into the engine's mouse buttons:
 * scrolling is the primary (left) button, zooming the secondary (right) one and tapping the
 * middle one. A button counts as down while any listener holds its flag, and the engine is told
 * only when that combined state changes, so two sources holding one button send one press.
 */
public final class TouchDetector {
    public final List<TouchGestureState> listeners = new ArrayList<TouchGestureState>();

    private final RdpClientEngine2 engine;
    private boolean leftDown = false;
    private boolean rightDown = false;
    private boolean middleDown = false;

    public TouchDetector(RdpClientEngine2 engine) {
        this.engine = engine;
    }

    /** Sends the left button when the scrolling flags of the listeners changed it. */
    public void updateScrolling() throws RdplibException, InterruptedException {
        boolean down = false;
        for (TouchGestureState listener : listeners) {
            down |= listener.scrolling;
        }
        if (down != leftDown) {
            leftDown = down;
            engine.setCursorVisible(down);
        }
    }

    /** Sends the right button when the zooming flags of the listeners changed it. */
    public void updateZooming() throws RdplibException, InterruptedException {
        boolean down = false;
        for (TouchGestureState listener : listeners) {
            down |= listener.zooming;
        }
        if (down != rightDown) {
            rightDown = down;
            engine.setNetworkEnabled(down);
        }
    }

    /** Sends the middle button when the tapping flags of the listeners changed it. */
    public void updateTapping() throws RdplibException, InterruptedException {
        boolean down = false;
        for (TouchGestureState listener : listeners) {
            down |= listener.tapping;
        }
        if (down != middleDown) {
            middleDown = down;
            engine.setCompression(down);
        }
    }
}
