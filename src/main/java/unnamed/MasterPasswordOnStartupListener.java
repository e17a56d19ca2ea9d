package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.fenreto.android.rdpclient.MasterPasswordPreference;

/**
 * Stores whether the master password is asked for at start-up.
 */
public final class MasterPasswordOnStartupListener implements CompoundButton.OnCheckedChangeListener {
	private MasterPasswordPreference preference;

	public MasterPasswordOnStartupListener(MasterPasswordPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.context).edit();
		editor.putBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", isChecked);
		editor.commit();
	}
}
