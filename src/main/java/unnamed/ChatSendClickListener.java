/*
 * Sends the session screen's chat input as a message when clicked and then empties the field; an
 * empty input sends nothing and leaves the field as it is.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.SessionActivity;

public final class ChatSendClickListener implements View.OnClickListener {
    private SessionActivity activity;

    public ChatSendClickListener(SessionActivity screen) {
        activity = screen;
    }

    @Override
    public final void onClick(View v) {
        String text = SessionActivity.getChatInput(activity).getText().toString();
        if (text.length() > 0) {
            SessionActivity.sendChatMessage(activity, text);
            SessionActivity.getChatInput(activity).setText("");
        }
    }
}
