/*
 * Records acceptance of the license with a synchronous commit and saves the activity state. It
 * then hands the pending intent to MainActivity, so the flag is written before the app continues.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.fenreto.android.rdpclient.MainActivity;

/**
 * Persists acceptance of the license agreement and continues with the given intent.
 */
public final class LicenseAcceptListener implements android.view.View.OnClickListener {
    private MainActivity activity;
    private Intent intent;
    private SharedPreferences preferences;

    public LicenseAcceptListener(MainActivity activity, SharedPreferences preferences, Intent intent) {
        this.activity = activity;
        this.preferences = preferences;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor preferencesEditor = this.preferences.edit();
        preferencesEditor.putBoolean("licenseAccepted", true);
        // commit writes synchronously, unlike apply, so later reads already see licenseAccepted.
        preferencesEditor.commit();
        new ActivityStateSaver(this.activity).save();
        MainActivity.handleIntent(this.activity, this.intent);
    }
}
