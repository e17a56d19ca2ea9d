/*
 * When the watched preference turns on, fills the touch slop field with the device's default
 * scaled touch slop. It always accepts the change.
 */
package unnamed;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.ViewConfiguration;

final class TouchSlopDefaultListener implements Preference.OnPreferenceChangeListener {
    private SettingsFragment fragment;
    private EditTextPreference slopPreference;

    TouchSlopDefaultListener(SettingsFragment settingsFragment, EditTextPreference editTextPreference) {
        this.fragment = settingsFragment;
        this.slopPreference = editTextPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The new value must be a Boolean; switching off leaves the slop text as it was.
        if (((Boolean) obj).booleanValue()) {
            // getActivity is null while the fragment is detached, so this needs an attached
            // fragment.
            this.slopPreference.setText(Integer.toString(ViewConfiguration.get(this.fragment.getActivity()).getScaledTouchSlop()));
        }
        return true;
    }
}
