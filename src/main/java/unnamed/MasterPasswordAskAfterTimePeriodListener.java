package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.fenreto.android.rdpclient.MasterPasswordPreference;

/**
 * Stores the period after which the master password is asked for again: 15 minutes when checked,
 * 0 (never) when not.
 */
public final class MasterPasswordAskAfterTimePeriodListener implements CompoundButton.OnCheckedChangeListener {
	private static final int PERIOD_MINUTES = 15;
	private MasterPasswordPreference preference;

	public MasterPasswordAskAfterTimePeriodListener(MasterPasswordPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.context).edit();
		editor.putInt("AH756-N3BS7-90876-35377-RT456", isChecked ? PERIOD_MINUTES : 0);
		editor.commit();
	}
}
