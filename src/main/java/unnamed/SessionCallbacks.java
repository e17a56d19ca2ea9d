package unnamed;

import com.fenreto.rdplib.CertificateManager;

/**
 * What an engine asks of the session screen. The engines call these from their protocol thread or
 * through tasks posted with postRunnable; the screen implements them on the UI thread.
 */
public interface SessionCallbacks {
	void postRunnable(Runnable r);

	void onSecurityNegotiated(int effectiveProtocol);

	void onReady();

	void showConnectingProgress();

	void onDisconnected(String message);

	void showOutOfMemoryDialog();

	void showCertificateWarning(CertificateManager.CertificateError err);

	void showErrorMessage(String errorMsg);

	void showLogonFailedDialog();

	void showCredentialsDialog();

	void playBeep();

	void showVncPasswordDialog();
}
