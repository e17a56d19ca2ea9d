/*
 * Handles a click on the certificate warning dialog. It stores the server's certificate chain as
 * trusted or stores a hostname exception, depending on the error type. It then shows the
 * connection progress dialog and starts the session's protocol thread.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.CertificateManager;

import java.security.cert.X509Certificate;

public final class CertificateDialogClickListener implements android.content.DialogInterface.OnClickListener {
    private SessionActivity activity;
    private CertificateManager.CertificateError error;
    private X509Certificate certificate;

    public CertificateDialogClickListener(SessionActivity activity, CertificateManager.CertificateError e, X509Certificate certificate) {
        this.activity = activity;
        this.error = e;
        this.certificate = certificate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Only the UNTRUSTED and HOSTNAME_MISMATCH error types store anything; for any other
            // type the connection simply continues.
            switch (this.error.type) {
                case UNTRUSTED:
                    SessionActivity.getCertificateManager(activity).addTrustedCertificates(this.error.chain, true);
                    break;
                case HOSTNAME_MISMATCH:
                    SessionActivity.getCertificateManager(activity).addHostnameException(this.certificate, this.error.hostname, true);
                    break;
            }
        } catch (Exception e) {
            // A failure to store the certificate data is reported to the user, but control still
            // falls through to the reconnect below.
            activity.showErrorDialog(R.string.failed_to_add_certificate_data, e.getMessage());
            e.printStackTrace();
        }
        // This runs after the switch whether or not storing succeeded, so accepting the dialog
        // always resumes the connection.
        SessionActivity sessionActivity = this.activity;
        sessionActivity.showProgressDialog(sessionActivity.getString(R.string.connection_progress_dialog_message));
        this.activity.connection.startProtocolThread();
    }
}
