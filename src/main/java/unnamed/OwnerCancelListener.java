/*
 * Cancel handler that, when its dialog is cancelled, passes the fragment it was built for to
 * ServerListFragment's static cancelRestore.
 */
package unnamed;

import android.content.DialogInterface;

final class OwnerCancelListener implements DialogInterface.OnCancelListener {

    private ServerListFragment owner;

    OwnerCancelListener(ServerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ServerListFragment.cancelRestore(owner);
    }
}
