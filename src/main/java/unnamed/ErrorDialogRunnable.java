/*
 * When run, shows an error dialog on the given activity by storing the message on it and then
 * opening dialog 2, and does nothing if the activity is already finishing.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

public final class ErrorDialogRunnable implements Runnable {
   private SessionActivity activity;
   private String message;

   public ErrorDialogRunnable(SessionActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }

   @Override
   public final void run() {
      if (!this.activity.isFinishing()) {
         SessionActivity.setDialogMessage(this.activity, this.message);
         this.activity.showDialog(2);
      }

   }
}
