/*
 * Dialog cancel listener that finishes the given SessionActivity, so cancelling the dialog also
 * ends the activity behind it.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
  private SessionActivity activity;

  public CancelListener(SessionActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.activity.finish();
  }
}
