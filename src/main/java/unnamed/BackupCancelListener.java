package unnamed;

import android.content.DialogInterface;

/**
 * Cancelling the backup progress dialog stops the backup task.
 */
final class BackupCancelListener implements DialogInterface.OnCancelListener {
    private ServerListFragment fragment;

    BackupCancelListener(ServerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ServerListFragment.cancelBackup(fragment);
    }
}
