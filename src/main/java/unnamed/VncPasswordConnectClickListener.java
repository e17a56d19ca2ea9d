package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;

public final class VncPasswordConnectClickListener implements DialogInterface.OnClickListener
{
    private SessionActivity activity;
    private EditText text;

    /**
     * Initializes a new instance of <see cref="VncPasswordConnectClickListener"/>
     *
     * @param activity The activity instance to use.
     * @param text     The EditText used to read the host ip/host name
     */
    public VncPasswordConnectClickListener(SessionActivity activity, EditText text)
    {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The host text is used as typed, without trimming; an empty name is not rejected here.
        String hostname = text.getText().toString();
        activity.connection.setServerName(hostname);
        // Progress is shown before the protocol thread starts, so the dialog is up before the
        // thread runs.
        activity.showProgressDialog(activity.getString(R.string.connection_progress_dialog_message));
        activity.connection.startProtocolThread();
    }
}
