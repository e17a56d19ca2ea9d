/*
 * Handles a click on a server entry. While any list items are selected, it does nothing. If a
 * verification phrase exists but the session is not valid, it stores the server on the fragment
 * before showing the password entry dialog. Otherwise it opens the server's parameters directly.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.Server;

final class ServerClickListener implements android.view.View.OnClickListener {
	private ServerListFragment.ServerHolder holder;
	private Server server;
	
	ServerClickListener(ServerListFragment.ServerHolder holder, Server server) {
		this.holder = holder;
		this.server = server;
	}
	
    @Override
    public void onClick(View unusedView) {
        ServerListFragment fragment = holder.fragment;
        Server server = this.server;
        if (fragment.serverAdapter.selectedItems.size() != 0)
        	return;
        if ((null != App.getApp(fragment.getActivity()).readVerificationPhrase()) && !App.getApp(fragment.getActivity()).isSessionValid()) {
            fragment.currentServer = server;
            PasswordEntryDialogFragment.show(fragment.getFragmentManager(), fragment, 3);
        } else {
        	AppUtils.startServerParameters(fragment.getActivity(), server);
        }
    }
}
