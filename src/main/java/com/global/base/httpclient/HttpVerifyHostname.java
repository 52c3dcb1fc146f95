/*
 * A hostname check for HTTPS sessions: when server certificate verification is off, every hostname
 * is accepted; when it is on, the check defers to the library's default hostname verifier.
 */
package com.global.base.httpclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

public class HttpVerifyHostname implements HostnameVerifier {
    private boolean mBVerifySvrCert = false;

    /**
     * @param bVerifySvrCert 是否校验服务器cert，校验时同时校验主机名
     */
    public HttpVerifyHostname(boolean bVerifySvrCert) {
        mBVerifySvrCert = bVerifySvrCert;
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return !mBVerifySvrCert || new DefaultHostnameVerifier().verify(s, sslSession);// 不校验服务器cert时不校验主机名
    }
}
