/*
 * Wraps the platform's default X509 trust manager. The constructor locates it through
 * TrustManagerFactory, and the three X509TrustManager methods forward to it unchanged.
 * Construction fails with GeneralSecurityException instead of yielding an instance with no
 * delegate.
 */
package com.autonavi.paipai.common.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书校验：交给系统信任的证书校验
 */
public class MyTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public MyTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the platform's default set of
        // trusted CA certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The factory may return several trust managers, so the first X509 one is taken.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("no X509TrustManager");
        }
        delegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the delegate cannot build a trusted chain for the
        // server's certificates.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
