package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.CertificateManager;

import java.security.cert.X509Certificate;

/**
 * Confirm handler for a certificate error dialog. It records the user's acceptance of the error,
 * then resumes connecting.
 */
public final class CertificateConfirmListener implements DialogInterface.OnClickListener {

    private SessionActivity activity;
    private CertificateManager.CertificateError error;
    private X509Certificate certificate;

    public CertificateConfirmListener(SessionActivity activity, CertificateManager.CertificateError e, X509Certificate certificate) {
        this.activity = activity;
        error = e;
        this.certificate = certificate;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try
        {
            // Only UNTRUSTED and HOSTNAME_MISMATCH are stored. Any other error type goes straight
            // on to connecting.
            switch(error.type)
            {
                case UNTRUSTED:
                    SessionActivity.getCertificateManager(activity)
                            .addTrustedCertificates(error.chain, false);
                    break;
                case HOSTNAME_MISMATCH:
                    SessionActivity.getCertificateManager(activity)
                            .addHostnameException(certificate, error.hostname, false);
                    break;
                default:
                    break;
            }
        }
        catch(Exception e)
        {
            // A failure to store the exception is shown to the user but does not stop the
            // connection attempt.
            activity.showError(R.string.failed_to_add_certificate_data, e.getMessage());
            e.printStackTrace();
        }
        // Runs whether or not storing succeeded, so every click proceeds to connect.
        activity.showProgressDialog(activity.getString(R.string.connection_progress_dialog_message));
        activity.engine.startProtocolThread();
    }
}
