/*
 * When the dialog is cancelled, calls the static cancelRdpImport helper with the stored
 * ServerListFragment to cancel that fragment's RDP import.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  private ServerListFragment fragment;

  DialogCancelListener(ServerListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    ServerListFragment.cancelRdpImport(this.fragment);
  }
}
