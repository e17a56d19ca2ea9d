/*
 * Disables two other check boxes while the watched preference is switched on, and re-enables them
 * when it is switched off.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class DependentCheckBoxListener implements Preference.OnPreferenceChangeListener {

    private SettingsFragment owner;
    private CheckBoxPreference firstCheckBox;
    private CheckBoxPreference secondCheckBox;

    DependentCheckBoxListener(SettingsFragment owner, CheckBoxPreference firstCheckBox, CheckBoxPreference secondCheckBox) {

        this.owner = owner;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value = (Boolean) newValue;

        firstCheckBox.setEnabled(!value);
        secondCheckBox.setEnabled(!value);
        // Returning true lets the preference store the new value.
        return true;
    }

}
