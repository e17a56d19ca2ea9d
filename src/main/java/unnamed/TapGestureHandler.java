/*
 * Handler that moves a TapGestureDetector's state forward when a message with what 0 arrives;
 * other messages go to the default Handler behaviour. RECEIVED_TOUCH_DOWN becomes
 * POSSIBLE_LONG_PRESS, and POSSIBLE_SINGLE_CLICK becomes SINGLE_CLICK. Finished states
 * (LONG_PRESS, DOUBLE_CLICK, SINGLE_CLICK) return to INITIAL, and any other state is left as it
 * is.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.fenreto.android.rdpclient.TapGestureDetector;

public final class TapGestureHandler extends Handler
{
    private TapGestureDetector detector;
    
    public TapGestureHandler(TapGestureDetector detector)
    {
        this.detector = detector;
    }
    
    @Override
    public final void handleMessage(Message message)
    {
        if (message.what == 0)
        {
            try
            {
                TapGestureDetector detector = this.detector;
                switch (detector.state)
                {
                case POSSIBLE_LONG_PRESS:
                    // With doubleTapEnabled a pending long press is confirmed; without it the
                    // gesture resets to INITIAL.
                    if (detector.doubleTapEnabled) {
                        detector.transitionTo(TapGestureDetector.State.LONG_PRESS);
                    } else {
                        detector.transitionTo(TapGestureDetector.State.INITIAL);
                    }
                    break;
                case RECEIVED_TOUCH_DOWN:
                    detector.transitionTo(TapGestureDetector.State.POSSIBLE_LONG_PRESS);
                    break;
                case POSSIBLE_DOUBLE_CLICK:
                    // With tapEnabled a pending double click turns into DRAGGING; without it the
                    // gesture resets.
                    if (detector.tapEnabled) {
                        detector.transitionTo(TapGestureDetector.State.DRAGGING);
                    }
                    else {
                        detector.transitionTo(TapGestureDetector.State.INITIAL);
                    }
                    break;
                case POSSIBLE_SINGLE_CLICK:
                    detector.transitionTo(TapGestureDetector.State.SINGLE_CLICK);
                    break;
                case LONG_PRESS:
                case DOUBLE_CLICK:
                case SINGLE_CLICK:
                    detector.transitionTo(TapGestureDetector.State.INITIAL);
                    break;
                default:
                    break;
                }
                return;
            }catch( Exception x ) { x.printStackTrace(); return; }
        }
        // Messages other than what 0 get the base Handler treatment.
        super.handleMessage(message);
    }
}
