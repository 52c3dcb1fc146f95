/*
 * Decides whether a TLS server certificate chain is accepted. With checking off, every server
 * chain passes. With it on, the constructor loads each certificate it can parse from the regular
 * files of one directory into an empty in-memory key store, and builds the platform's default X509
 * trust manager over that store; server checks are then delegated to it. Client chains are never
 * checked. If no certificate was loaded, or setup threw, every server check fails.
 */
package com.global.base.httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 服务器证书校验
 * 不校验时接受任何服务器证书；校验时只信任目录中的证书（PEM 或 DER）
 */
public class HttpTrustManager implements X509TrustManager {
    private boolean mBVerifySvrCert = false;
    private List<X509Certificate> mListCerts = new ArrayList<>();
    private X509TrustManager mTrustManager = null;

    /**
     * @param bVerifySvrCert 是否校验服务器cert
     * @param strSvrCertDir  存放用于验证服务器cert的目录
     */
    public HttpTrustManager(boolean bVerifySvrCert, String strSvrCertDir) {
        mBVerifySvrCert = bVerifySvrCert;
        // Nothing is loaded in this case, so getAcceptedIssuers returns an empty array.
        if (!bVerifySvrCert) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which is then filled from the
            // directory.
            keyStore.load(null, null);
            // Only regular files are read, not subdirectories. A null path, or a path that is not
            // a readable directory, gives null and leaves the store empty.
            File[] files = (strSvrCertDir == null) ? null : new File(strSvrCertDir).listFiles(File::isFile);
            if (files != null) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (File file : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        for (Certificate cert : factory.generateCertificates(in)) {
                            mListCerts.add((X509Certificate) cert);
                            // Aliases come from the running count across all files, so each entry
                            // gets a distinct one: cert-1, cert-2 and so on.
                            keyStore.setCertificateEntry("cert-" + mListCerts.size(), cert);
                        }
                    } catch (Exception e) {
                        // 不是证书的文件跳过
                    }
                }
            }
            // With no certificates, mTrustManager stays null and checkServerTrusted rejects every
            // chain.
            if (!mListCerts.isEmpty()) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                // If the factory returns more than one X509 manager, the last one is kept.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        mTrustManager = (X509TrustManager) tm;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!mBVerifySvrCert) {
            return;
        }
        if (mTrustManager == null) {
            throw new CertificateException("no certificate to verify the server with");
        }
        mTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // toArray builds a new array on each call.
        return mListCerts.toArray(new X509Certificate[0]);
    }
}
