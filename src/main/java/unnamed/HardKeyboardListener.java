/*
 * Reacts to each channel event by posting a HardKeyboardCheckRunnable to the session view's
 * handler, so the keyboard check runs there rather than on the calling thread.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

public final class HardKeyboardListener implements ControlVirtualChannel.ChannelListener {


    SessionActivity activity;

    public HardKeyboardListener(){

    }
    public HardKeyboardListener(SessionActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onEvent() {
        SessionActivity activity = this.activity;
        HardKeyboardCheckRunnable r = new HardKeyboardCheckRunnable(this);
        activity.sessionView.handler.post(r);
    }

}
