/*
 * Opens a market search for a fixed package name when the dialog button is clicked.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenreto.android.rdpclient.App;

import java.util.List;

public final class MarketLinkListener implements DialogInterface.OnClickListener {

	MarketLinkListener(App app, PackageManager packageManager) {
		this.app = app;
		this.packageManager = packageManager;
	}

	private App app;
	private PackageManager packageManager;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pname:com.fenreto.android.logcollector"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// When no activity matches, the click does nothing, which keeps startActivity from
		// throwing ActivityNotFoundException.
		boolean isIntentSafe = list.size() > 0;
		if (isIntentSafe) {
			app.startActivity(intent);
		}
	}

}
