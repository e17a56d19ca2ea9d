/*
 * Opens a server tapped in the server list. A tap on an EzConnectServer that reports itself
 * unavailable only shows an error dialog. Any other server is launched with a readable database,
 * unless a verification phrase is set and the session is not valid, in which case a password
 * dialog is shown instead.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.EzConnectServer;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;

final class ServerItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	private ServerListFragment owner;

	ServerItemClickListener(ServerListFragment serverListFragment) {
		super();
		this.owner = serverListFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Server item = (Server) parent.getItemAtPosition(position);
		final ServerListFragment serverListFragment = this.owner;
		if ((!(item instanceof EzConnectServer))
				|| ((EzConnectServer) item).isAvailable()) {
			// 设置了验证短语但会话未解锁时, 先要求输入密码
			if (App.getApp(serverListFragment.getActivity())
					.getVerificationPhrase() != null) {
				if (!App.getApp(serverListFragment.getActivity())
						.isSessionValid()) {
					// The tapped server is kept on the fragment, and this call returns without
					// launching it.
					serverListFragment.currentServer = item;
					PasswordEntryDialogFragment.show(
							serverListFragment.getFragmentManager(),
							serverListFragment, 4);
					return;
				}
			}
			SQLiteDatabase database = serverListFragment.serverDatabase
					.getReadableDatabase();
			try {
				item.launch(serverListFragment.getActivity(), database);
				return;
			} finally {
				// The finally block closes the database after launch returns or throws.
				database.close();
			}
		} else {
			MessageDialogFragment2.show(
					serverListFragment.getFragmentManager(),
					serverListFragment
							.getString(R.string.error_message_dialog_title),
					serverListFragment
							.getString(R.string.computer_not_available_on_internet_error_message));
		}
	}
}
