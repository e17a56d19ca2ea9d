/*
 * Accepts a touch slop value only when the trimmed text parses as an int from 0 to 100 inclusive.
 * Otherwise it shows an error dialog that states those limits and rejects the change.
 */
package unnamed;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenreto.android.rdpclient.R;

final class TouchSlopValidator implements Preference.OnPreferenceChangeListener {
    private SettingsFragment fragment;

    TouchSlopValidator(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        try {
            String trim = ((String) obj).trim();
            int parseInt = Integer.parseInt(trim);
            if (parseInt < 0 || parseInt > 100) {
                // An out-of-range value reuses the same catch path as text that is not a number.
                // For example, " 12 " passes, while "-1", "101" and "abc" fail.
                throw new Exception();
            }
            ((EditTextPreference) preference).setText(trim);
            return true;
        } catch (Exception e) {
            // The limits in this message must be kept equal to the range checked above.
            MessageDialogFragment2.show(this.fragment.getFragmentManager(), this.fragment.getResources().getString(R.string.error_message_dialog_title), this.fragment.getString(R.string.custom_touch_slop_limits_fmt, new Object[]{Integer.valueOf(0), Integer.valueOf(100)}));
            return false;
        }
    }
}
