package unnamed;

import android.preference.PreferenceManager;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Signs the app in to the EzConnect XMPP server in the background with the stored account, the
 * same steps as the EzConnect settings screen without waiting for the result: the provider's
 * listeners (the App's own among them) learn the outcome as state 2 (signed in) or 3 (failed).
 */
public final class XmppConnectThread extends Thread {
	private final App app;

	public XmppConnectThread(App app) {
		super("XMPP Connect Thread");
		this.app = app;
	}

	@Override
	public final void run() {
		P2pProvider provider = this.app.getP2pProvider(true);
		String[] userName = new String[1];
		String[] password = new String[1];
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseHelper.DatabaseWrapper wrapper = this.app.databaseHelper.openDatabase();
			try {
				App.readConnectParams(wrapper.database, userName, password);
			} finally {
				wrapper.database.close();
			}
		}
		String xmppPassword = password[0] != null ? password[0] : "";
		// A stored password is encrypted with the master key while a master password is set.
		if (null != this.app.readVerificationPhrase() && xmppPassword.length() != 0) {
			SecretKey key = this.app.masterKey;
			try {
				if (key == null) {
					throw new IOException("The master password has not been entered.");
				}
				xmppPassword = App.decrypt(xmppPassword, key);
			} catch (IOException | GeneralSecurityException e) {
				provider.createWeakReferenceProxy().onStateChanged(3, e.getMessage());
				return;
			}
		}
		XmppAddress address = this.app.getXmppServerConfig();
		P2pProvider.probeXmppPort(address);
		boolean ignoreBadSslCert = PreferenceManager.getDefaultSharedPreferences(this.app).getBoolean("pref_ignore_bad_xmpp_ssl_certificate_key", false);
		provider.connect(provider.handle, address.host, address.port, userName[0], xmppPassword, P2pProvider.generateClientId(), ignoreBadSslCert);
	}
}
