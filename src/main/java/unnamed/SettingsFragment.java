/*
 * Builds the application settings screen from an XML resource, then wires listeners onto
 * individual preferences found by key once the activity exists. Some of the wiring depends on the
 * device. On non-phone devices the simple-connect screen is removed, and from KitKat on the
 * fullscreen checkbox governs two related checkboxes. Two preferences are enabled only while the
 * app has a verification phrase, checked on every resume. State is saved through
 * ActivityStateSaver on each pause.
 */
package unnamed;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SimpleDialogPreference;

public final class SettingsFragment extends PreferenceFragment {

    /**
     * Set in onActivityCreated and toggled in onResume, which relies on onActivityCreated having
     * run first.
     */
    private Preference primaryLicensePref;
    private Preference secondaryLicensePref;

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Preferences must be inflated here before onActivityCreated looks them up; for a key that
        // is absent, findPreference returns null, and the casts and calls that follow would fail.
        addPreferencesFromResource(R.xml.application_settings);
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (!App.isPhoneDevice()) {
            // On devices that are not phones, the simple-connect screen is dropped from the
            // general category.
            PreferenceCategory category = (PreferenceCategory)findPreference("category_general_settings");
            category.removePreference((PreferenceScreen)findPreference("simple_connect_settings_preference_screen"));
        }
        // These two preferences are kept for onResume to enable or disable.
        primaryLicensePref = findPreference("18DJF-4748T-6G9DN-01FG4-NT3YU");
        secondaryLicensePref = findPreference("AH756-N3BS7-90876-35377-RT456");
        SimpleDialogPreference clearPref = (SimpleDialogPreference)findPreference("pref_clear_certificates");
        // SimpleDialogPreference exposes a listener field, and each action object is given this
        // fragment.
        clearPref.listener = new DisconnectReasonListener(this);
        SimpleDialogPreference clearLicensesAction = (SimpleDialogPreference)findPreference("pref_clear_licenses_key");
        clearLicensesAction.listener = new LicenseResetAction(this);
        EditTextPreference xmppPref = (EditTextPreference)findPreference("pref_xmpp_server_address_key");
        xmppPref.setOnPreferenceChangeListener(new ServerPreferenceChangeListener(this));
        if (App.isKitKatOrLater()) {
            CheckBoxPreference fullscreenCheckbox = (CheckBoxPreference)findPreference("pref_fullscreen_mode_key");
            CheckBoxPreference overlayActionBarCheckbox = (CheckBoxPreference)findPreference("pref_overlay_action_bar_key");
            CheckBoxPreference initiallyShowActionBarCheckbox =
                (CheckBoxPreference)findPreference("pref_initially_show_action_bar_key");
            // The initial state mirrors fullscreen: while fullscreen is checked, both options
            // start disabled; the listener built next receives both checkboxes.
            overlayActionBarCheckbox.setEnabled(!fullscreenCheckbox.isChecked());
            initiallyShowActionBarCheckbox.setEnabled(!fullscreenCheckbox.isChecked());
            DependentCheckBoxListener listener =
                new DependentCheckBoxListener(this, overlayActionBarCheckbox, initiallyShowActionBarCheckbox);
            fullscreenCheckbox.setOnPreferenceChangeListener(listener);
        }
        EditTextPreference touchSlopPref = (EditTextPreference)findPreference("pref_touch_slop_key");
        // Edits to the touch slop value go to TouchSlopValidator, and the custom-slop checkbox's
        // listener also receives the slop preference.
        touchSlopPref.setOnPreferenceChangeListener(new TouchSlopValidator(this));
        CheckBoxPreference customTouchSlopPref = (CheckBoxPreference)findPreference("pref_use_custom_touch_slop_key");
        customTouchSlopPref.setOnPreferenceChangeListener(new TouchSlopDefaultListener(this, touchSlopPref));
    }

    @Override
    public final void onPause() {
        super.onPause();
        new ActivityStateSaver(getActivity()).save();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // special is true only when readVerificationPhrase returns non-null, and it is re-read on
        // every resume.
        boolean special = (null != App.getApp(getActivity()).readVerificationPhrase());
        primaryLicensePref.setEnabled(special);
        secondaryLicensePref.setEnabled(special);
    }
}
