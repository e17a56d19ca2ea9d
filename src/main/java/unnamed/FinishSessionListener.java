/*
 * Dialog listener that finishes the given SessionActivity on any button click, whichever button it
 * was.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class FinishSessionListener implements DialogInterface.OnClickListener
{
    private SessionActivity activity;

    public FinishSessionListener(SessionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i)
    {
        activity.finish();
    }
}
