package unnamed;

import android.preference.Preference;

import com.fenreto.android.rdpclient.R;
import com.fenreto.rdplib.RdplibException;

/**
 * Accepts a Simple Connect (XMPP) server address only in the form host[:port].
 */
final class ServerPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    private SettingsFragment fragment;

    ServerPreferenceChangeListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        try {
            new XmppAddress(((String) obj).trim());
            return true;
        } catch (RdplibException e) {
            MessageDialogFragment2.show(this.fragment.getFragmentManager(), this.fragment.getString(R.string.error_message_dialog_title), e.getMessage());
            return false;
        }
    }
}
