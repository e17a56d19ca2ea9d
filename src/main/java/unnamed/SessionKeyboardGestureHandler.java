/*
 * Tap handler for the session view in which only a confirmed single tap acts, by toggling the
 * activity's soft keyboard; every other tap callback leaves the session unchanged.
 */
package unnamed;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.SessionView;
import com.fenreto.android.rdpclient.TapGestureDetector;

public final class SessionKeyboardGestureHandler extends TapGestureDetector {
    
    private SessionView view;
    
    /**
     * The view gives access to the activity whose soft keyboard is toggled; n is passed to
     * TapGestureDetector as is.
     */
    public SessionKeyboardGestureHandler(final SessionView view, final int n) {
        super(n);
        this.view = view;
    }
    
    @Override
    public final void onDoubleClick() {
        final boolean debug = App.DEBUG;
    }
    
    @Override
    public final void onLongPress() {
        final boolean debug = App.DEBUG;
    }
    
    @Override
    public final void onPossibleLongPress() {
        final boolean debug = App.DEBUG;
    }
    
    @Override
    public final void onPossibleDoubleClick() {
        final boolean debug = App.DEBUG;
    }
    
    @Override
    public final void onPossibleSingleClick() {
        final boolean debug = App.DEBUG;
    }
    
    @Override
    public final void onReset() {
        final boolean debug = App.DEBUG;
    }
    
    /**
     * Toggling waits for onSingleClick, and onPossibleSingleClick does nothing here.
     */
    @Override
    public final void onSingleClick() {
        final boolean debug = App.DEBUG;
        // Exceptions from the toggle are printed and swallowed, so the tap is lost without notice.
        try {
            SessionView.getActivity(this.view).toggleSoftKeyboard();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
