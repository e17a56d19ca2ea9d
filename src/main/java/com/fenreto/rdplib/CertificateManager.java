/*
 * Decides whether a server's certificate chain is accepted. It uses two X509 trust managers, one
 * built from the app's keyStore and one from the platform defaults, plus a table of
 * per-certificate host name exceptions. initTrustManagers must run first: it has the subclass load
 * the keystore and exceptions, then builds both managers. ServerTrustManager, bound to one host
 * name, uses these fields at check time. It tries the platform manager, falls back to the keystore
 * manager, and then verifies the host name. Each failure is recorded in lastError before the
 * exception is thrown. addTrustedCertificates and addHostnameException extend that state and can
 * persist it through the abstract save methods.
 */
package com.fenreto.rdplib;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import unnamed.HostnameVerifier;

public abstract class CertificateManager {
    /** The java.security.KeyStore containing trusted certificates. */
    public KeyStore keyStore;

    /**
     * Built from the platform default trust store. It stays null if the factory offers no
     * X509TrustManager.
     */
    X509TrustManager systemTrustManager;

    /**
     * Built from keyStore. It is replaced whenever trusted certificates are added.
     */
    X509TrustManager trustManager;

    /**
     * Maps a lowercased subject principal string to a Set of lowercased host names that are
     * accepted despite a mismatch. It must be non-null before it is read or written here.
     */
    public HashMap hostnameExceptions;
    
    /**
     * Cleared at the start of every server check and set only when that check fails.
     */
    public CertificateError lastError;

    public final void initTrustManagers() throws IOException,
            ClassNotFoundException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {

        // The keystore is loaded before the factory is initialised from it, because init reads its
        // entries at that point.
        loadKeyStore();
        loadHostnameExceptions();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (trustManagers != null) {
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    this.trustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        }

        tmf = TrustManagerFactory.getInstance("X509");
        // A null KeyStore makes the factory use the platform's default trust anchors.
        tmf.init((KeyStore) null);
        trustManagers = tmf.getTrustManagers();
        if (trustManagers != null) {
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    this.systemTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        }
    }

    /**
     * Import certificate authorities into the keystore and add them to the
     * trusted list.
     * 
     * @param cas the certificate authorities to import.
     * @param isPermanent true if the certificates should be saved in the
     *            keystore, false for temporary import.
     * @throws KeyStoreException If an error occured importing the certificate
     *             authorities
     * @throws CertificateException If an error occured importing the certificate
     *             authorities
     * @throws NoSuchAlgorithmException If an error occured importing the
     *             certificate authorities
     */
    public final void addTrustedCertificates(final X509Certificate[] cas,
            final boolean isPermanent) throws IOException,
            KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");

        // Each entry's alias is the subject DN string. Two certificates with the same subject
        // therefore share one alias, and the later one replaces the earlier.
        for (int i = 0; i < cas.length; i++) {
            keyStore.setCertificateEntry(cas[i].getSubjectDN().toString(), cas[i]);
        }

        // A fresh factory is built from the updated keystore, and its manager replaces
        // trustManager. systemTrustManager is left unchanged.
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (trustManagers != null) {
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    this.trustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        }

        // Without isPermanent, the new entries exist only in the in-memory keyStore.
        if (isPermanent) {
            saveKeyStore();
        }
    }

    /**
     * Add a hostname exception so that the certificate is trusted for the
     * given host name.
     * 
     * @param cert The certificate to trust.
     * @param hostname the host name to trust the certificate for.
     * @param saveToStore true if the exceptions should be saved.
     */
    public final void addHostnameException(final X509Certificate cert,
            final String hostname, final boolean saveToStore)
            throws IOException {
        String certPrincipal = cert.getSubjectX500Principal()
                .toString().toLowerCase(Locale.ENGLISH);
        // Lowercasing both the principal and the host makes lookups case-insensitive. For example,
        // "Server1" is stored as "server1", and HashSet ignores a repeated host.
        Set hostnames = (Set) hostnameExceptions.get(
                certPrincipal.toLowerCase(Locale.ENGLISH));
        if (hostnames == null) {
            hostnames = new HashSet();
            hostnameExceptions.put(certPrincipal, hostnames);
        }

        hostnames.add(hostname.toLowerCase(Locale.ENGLISH));

        if (saveToStore) {
            saveHostnameExceptions();
        }
    }

    public abstract void loadKeyStore()
            throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException;

    public abstract void saveKeyStore()
            throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException;

    public abstract void reset();

    public abstract void loadHostnameExceptions()
            throws IOException, ClassNotFoundException;

    public abstract void saveHostnameExceptions() throws IOException;

    /**
     * Used for one connection's host. Because it reads the owner's fields on each call, it sees
     * any trustManager that was rebuilt after it was created.
     */
    public static final class ServerTrustManager implements X509TrustManager {

        private CertificateManager owner;
        private final String hostname;

        public ServerTrustManager(CertificateManager owner, String hostname) {
            this.owner = owner;
            this.hostname = hostname;
        }

        @Override
        public final void checkClientTrusted(final X509Certificate[] chain,
                final String authType) throws CertificateException {
            owner.systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
		public final void checkServerTrusted(final X509Certificate[] chain,
                final String authType) throws CertificateException {

            owner.lastError = null;

            boolean chainIsTrusted = false;

            // A failure of the platform check is only logged, and control then falls to the
            // keystore check.
            if (owner.systemTrustManager != null) {
                try {
                    owner.systemTrustManager.checkServerTrusted(chain, authType);
                    chainIsTrusted = true;
                }
                catch (CertificateException e) {
                    e.printStackTrace();
                }
            }

            if (!chainIsTrusted) {
                try {
                    // Only the leaf certificate is checked here, so intermediates sent by the
                    // server play no part in this check.
                    owner.trustManager.checkServerTrusted(
                            new X509Certificate[] {
                            chain[0]
                    }, authType);
                }
                catch (CertificateException | RuntimeException e) {
                    owner.lastError = new CertificateError();
                    owner.lastError.chain = chain;
                    owner.lastError.type = CertificateError.Type.UNTRUSTED;

                    // The original exception is rethrown after the error details are recorded.
                    // Desktop JDKs report an empty keystore with a RuntimeException where
                    // Android throws CertificateException, so that one is wrapped.
                    throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
                }
            }

            // This runs whichever trust path succeeded. A mismatch is forgiven only if this exact
            // host is listed under the leaf's subject principal.
            if (!HostnameVerifier.verify(chain[0], hostname)) {
                
                String certPrincipal = chain[0]
                        .getSubjectX500Principal().toString().toLowerCase(Locale.ENGLISH);
                Set hostnames = (Set) owner.hostnameExceptions.get(
                        certPrincipal.toLowerCase(Locale.ENGLISH));
                boolean hostnameIsTrusted = hostnames != null
                        && hostnames.contains(hostname.toLowerCase(Locale.ENGLISH));

                if (!hostnameIsTrusted) {
                    owner.lastError = new CertificateError();
                    owner.lastError.chain = chain;
                    owner.lastError.type = CertificateError.Type.HOSTNAME_MISMATCH;
                    owner.lastError.hostname = hostname;

                    throw new CertificateException(
                            "Certificate domain name does not match "
                                    + hostname);
                }
            }
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return owner.systemTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * Describes the last failed check. hostname is filled only for HOSTNAME_MISMATCH.
     */
    public static final class CertificateError {
        public enum Type {
            UNTRUSTED, HOSTNAME_MISMATCH };
        public Type type;
        public X509Certificate[] chain;
        public String hostname;
    }
}
