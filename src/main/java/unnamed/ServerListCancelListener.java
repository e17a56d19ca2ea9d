/*
 * Cancelling the dialog this listener is attached to calls ServerListFragment.cancelXmlImport for
 * the fragment given at construction.
 */
package unnamed;

import android.content.DialogInterface;

final class ServerListCancelListener implements android.content.DialogInterface.OnCancelListener {
	private ServerListFragment fragment;

	ServerListCancelListener(ServerListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		ServerListFragment.cancelXmlImport(fragment);
	}
}
