/*
 * Maps a tap sequence on the session view to pointer moves and button presses. Tentative taps
 * report the last click position to the scroll listener, and a single tap presses the primary
 * button and leaves it held. A double tap releases that button, moves to the second click and
 * presses again, a long press holds the secondary button, and reset releases both. All callbacks
 * share the view's TouchGestureState, where each press or release flips a flag and notifies its
 * detector only when the flag changes, so repeated presses send one update. Exceptions are printed
 * and dropped.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionView;
import com.fenreto.android.rdpclient.TapGestureDetector;

public final class SessionTouchGestureHandler extends TapGestureDetector {
    
    private SessionView view;
    
    /**
     * n is passed unchanged to TapGestureDetector; view supplies the shared button state and
     * scroll listener.
     */
    public SessionTouchGestureHandler(final SessionView view, final int n) {
        super(n);
        this.view = view;
    }
    
    @Override
    public final void onDoubleClick() {
        try {
            // Release the button held since the first click, move to the second click, then press again.
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            // Primary button: with enabled false it is tracked by scrolling and sent through
            // updateScrolling, and with enabled true by zooming and updateZooming. The flag is cleared
            // only if it is set, so nothing is sent for a button that is not held.
            if (!buttonState.enabled) {
                if (buttonState.scrolling) {
                    buttonState.scrolling = false;
                    buttonState.detector.updateScrolling();
                }
            }
            else if (buttonState.zooming) {
                buttonState.zooming = false;
                buttonState.detector.updateZooming();
            }
            // pendingClickX and pendingClickY hold the second click, while the single-click
            // callbacks use lastClickX and lastClickY.
            final TouchGestureState buttonState2 = SessionView.getButtonState(this.view);
            final float lastSecondClickX = this.pendingClickX;
            final float lastSecondClickY = this.pendingClickY;
            if (buttonState2.scrollListener != null) {
                buttonState2.scrollListener.onScroll(lastSecondClickX, lastSecondClickY);
            }
            // The release above is what lets this press get through: with the flag still set, the
            // check would skip it and the detector would see no new press.
            final TouchGestureState buttonState3 = SessionView.getButtonState(this.view);
            if (!buttonState3.enabled) {
                if (true != buttonState3.scrolling) {
                    buttonState3.scrolling = true;
                    buttonState3.detector.updateScrolling();
                }
            }
            else if (true != buttonState3.zooming) {
                buttonState3.zooming = true;
                buttonState3.detector.updateZooming();
            }
        }
        catch (Exception ex) {
            // An exception part way through skips the later steps, which can leave the button
            // released without the second press.
            ex.printStackTrace();
            return;
        }
    }
    
    /**
     * Secondary button: the reverse pairing, with zooming when enabled is false and scrolling when
     * it is true. In this class only onReset releases it.
     */
    @Override
    public final void onLongPress() {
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
            return;
        }
    }
    
    /**
     * Reports the last click position to the scroll listener, if one is set, without changing any
     * button flag.
     */
    @Override
    public final void onPossibleLongPress() {
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            final float lastSecondClickX = this.lastClickX;
            final float lastSecondClickY = this.lastClickY;
            if (buttonState.scrollListener != null) {
                buttonState.scrollListener.onScroll(lastSecondClickX, lastSecondClickY);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Presses the primary button already at the first tap of a possible double tap; if the flag is
     * already set, no update is sent.
     */
    @Override
    public final void onPossibleDoubleClick() {
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            if (!buttonState.enabled) {
                if (true != buttonState.scrolling) {
                    buttonState.scrolling = true;
                    buttonState.detector.updateScrolling();
                }
            }
            else if (true != buttonState.zooming) {
                buttonState.zooming = true;
                buttonState.detector.updateZooming();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same report as onPossibleLongPress; with a null scroll listener no move is sent.
     */
    @Override
    public final void onPossibleSingleClick() {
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
    
    @Override
    public final void onReset() {
        try {
            // Release both the primary and the secondary button.
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            if (!buttonState.enabled) {
                if (buttonState.scrolling) {
                    buttonState.scrolling = false;
                    buttonState.detector.updateScrolling();
                }
            }
            else if (buttonState.zooming) {
                buttonState.zooming = false;
                buttonState.detector.updateZooming();
            }
            // This block releases the secondary button, so a long press also ends here; each
            // release is skipped when its flag is already clear.
            final TouchGestureState buttonState2 = SessionView.getButtonState(this.view);
            if (!buttonState2.enabled) {
                if (buttonState2.zooming) {
                    buttonState2.zooming = false;
                    buttonState2.detector.updateZooming();
                }
            }
            else if (buttonState2.scrolling) {
                buttonState2.scrolling = false;
                buttonState2.detector.updateScrolling();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Presses the primary button and leaves it held until onDoubleClick or onReset releases it.
     */
    @Override
    public final void onSingleClick() {
        try {
            final TouchGestureState buttonState = SessionView.getButtonState(this.view);
            if (!buttonState.enabled) {
                if (true != buttonState.scrolling) {
                    buttonState.scrolling = true;
                    buttonState.detector.updateScrolling();
                }
            }
            else if (true != buttonState.zooming) {
                buttonState.zooming = true;
                buttonState.detector.updateZooming();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
