/*
 * Runnable that, when run, clears the owner's ready and running flags and then has the owner's
 * activity show a warning for the stored certificate error.
 */
package unnamed;

import com.fenreto.rdplib.CertificateManager;

final class CertificateRejectTask implements Runnable {
    private RdpClientEngine2 owner;
    private CertificateManager.CertificateError certificateError;

    CertificateRejectTask(RdpClientEngine2 owner_, CertificateManager.CertificateError certificateError) {
        owner = owner_;
        this.certificateError = certificateError;
    }

    @Override
    public final void run() {
        owner.ready = false;
        owner.running = false;
        owner.activity.showCertificateWarning(certificateError);
    }
}
