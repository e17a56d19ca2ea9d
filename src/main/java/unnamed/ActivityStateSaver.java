package unnamed;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Tells Android's backup service that the app's data changed, so that CloudBackupAgent is asked
 * for a new backup. Called after database writes and settings changes.
 */
public final class ActivityStateSaver {
	private final Context context;

	public ActivityStateSaver(Context context) {
		this.context = context;
	}

	public final void save() {
		new BackupManager(context).dataChanged();
	}
}
