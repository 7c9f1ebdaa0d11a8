/*
 * Returns OkHttp's hostname verifier, which is stateless, so a single shared instance serves every
 * connection.
 */
package com.autonavi.paipai.common.net;

import javax.net.ssl.HostnameVerifier;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * HTTPS 辅助
 */
public class HttpsUtil {

    /**
     * 校验证书中的域名（subjectAltName）与请求的主机名一致
     */
    public static HostnameVerifier getHostnameVerifier() {
        // OkHostnameVerifier matches the host against the certificate's subject alternative names;
        // for an IP address it compares the IP entries.
        return OkHostnameVerifier.INSTANCE;
    }
}
