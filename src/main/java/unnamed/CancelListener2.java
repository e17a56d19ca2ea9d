/*
 * Dialog cancel listener that stops the connect task of the EzConnectFragment given at
 * construction, through its static cancelConnectTask.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelListener2 implements DialogInterface.OnCancelListener {
   private EzConnectFragment owner;

   CancelListener2(final EzConnectFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      EzConnectFragment.cancelConnectTask(this.owner);
   }
}
