/*
 * A single-button version of the tap handler. Tentative single taps report the last click
 * position, and a single tap or the start of a possible double tap presses the button. A double
 * tap releases the button, moves to the second click and presses again, and reset releases it.
 * Long-press callbacks take no action, and the callbacks that act catch and print their own
 * exceptions.
 */
package unnamed;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.SessionView;
import com.fenreto.android.rdpclient.TapGestureDetector;

/**
 * Same tap flow as SessionTouchGestureHandler with the pairs swapped. With enabled false the
 * button is tracked by zooming and sent through updateZooming; with enabled true it is tracked by
 * scrolling and sent through updateScrolling.
 */
public final class SessionTouchGestureHandlerDebug extends TapGestureDetector {
    
    private SessionView view;
    
    public SessionTouchGestureHandlerDebug(final SessionView view, final int n) {
        super(n);
        this.view = view;
    }
    
    @Override
    public final void onDoubleClick() {
        final boolean debug = App.DEBUG;
        try {
            // Release the button held since the first click, move to the second click, then press again.
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            // Order matters: releasing first makes the press at the second click a real change
            // that reaches the detector. Without the release, the flag would already be set and
            // the second press would send nothing.
            if (!buttonState.enabled) {
                if (buttonState.zooming) {
                    buttonState.zooming = false;
                    buttonState.detector.updateZooming();
                }
            }
            else if (buttonState.scrolling) {
                buttonState.scrolling = false;
                buttonState.detector.updateScrolling();
            }
            // The move uses pendingClickX and pendingClickY, the second click, rather than the
            // first click's lastClickX and lastClickY.
            final TouchGestureState buttonState2 = SessionView.getButtonState(this.view);
            final float lastSecondClickX = this.pendingClickX;
            final float lastSecondClickY = this.pendingClickY;
            if (buttonState2.scrollListener != null) {
                buttonState2.scrollListener.onScroll(lastSecondClickX, lastSecondClickY);
            }
            final TouchGestureState buttonState3 = SessionView.getButtonState(this.view);
            if (!buttonState3.enabled) {
                if (true != buttonState3.zooming) {
                    buttonState3.zooming = true;
                    buttonState3.detector.updateZooming();
                }
            }
            else if (true != buttonState3.scrolling) {
                buttonState3.scrolling = true;
                buttonState3.detector.updateScrolling();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * With no long-press action here, a long press leaves the button state as it was.
     */
    @Override
    public final void onLongPress() {
        final boolean debug = App.DEBUG;
    }
    
    @Override
    public final void onPossibleLongPress() {
        final boolean debug = App.DEBUG;
    }
    
    /**
     * If this press has happened, the release in onDoubleClick finds the flag set and sends an
     * update.
     */
    @Override
    public final void onPossibleDoubleClick() {
        final boolean debug = App.DEBUG;
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            if (!buttonState.enabled) {
                if (true != buttonState.zooming) {
                    buttonState.zooming = true;
                    buttonState.detector.updateZooming();
                }
            }
            else if (true != buttonState.scrolling) {
                buttonState.scrolling = true;
                buttonState.detector.updateScrolling();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public final void onPossibleSingleClick() {
        // A null scroll listener skips the move, and no button flag changes here.
        final boolean debug = App.DEBUG;
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            final float lastClickX = this.lastClickX;
            final float lastClickY = this.lastClickY;
            if (buttonState.scrollListener != null) {
                buttonState.scrollListener.onScroll(lastClickX, lastClickY);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Releases only the one button, since no callback here presses another; a flag that is already
     * clear sends nothing.
     */
    @Override
    public final void onReset() {
        final boolean debug = App.DEBUG;
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            if (!buttonState.enabled) {
                if (buttonState.zooming) {
                    buttonState.zooming = false;
                    buttonState.detector.updateZooming();
                }
            }
            else if (buttonState.scrolling) {
                buttonState.scrolling = false;
                buttonState.detector.updateScrolling();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Leaves the button held until onDoubleClick or onReset releases it.
     */
    @Override
    public final void onSingleClick() {
        final boolean debug = App.DEBUG;
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            if (!buttonState.enabled) {
                if (true != buttonState.zooming) {
                    buttonState.zooming = true;
                    buttonState.detector.updateZooming();
                }
            }
            else if (true != buttonState.scrolling) {
                buttonState.scrolling = true;
                buttonState.detector.updateScrolling();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
