/*
 * A process-wide holder of up to two HttpAsyncClient instances: one that never verifies the server
 * certificate and an optional one that does. init must run first; it clamps the timeouts and core
 * count, then builds the clients. getHttpAsyncClientPool picks between the two by the current
 * verify flag. updateVerifyCertFlag switches that flag at runtime and builds a verifying client
 * when turning it on.
 */
package com.global.base.httpclient;

public class HttpClientFactory {
    private HttpAsyncClient mAsyncClient = null;
    /**
     * This client is kept after verification is turned off. Turning verification back on replaces
     * it with a freshly built client rather than reusing it.
     */
    private volatile HttpAsyncClient mAsyncClientWithVerifySvrCert = null;
    /**
     * The volatile field plus the second null check inside the lock make getInstance create one
     * instance without locking on every call.
     */
    private volatile static HttpClientFactory msInstance = null;
    private int mSockTime = 20000;
    private int mConnTime = 10000;
    // 设置客户端与服务器的HTTPS传输是否支持证书鉴权
    private boolean mBPostWithCert = false;
    private volatile boolean mBVerifyCert = false;
    private volatile String mStrSvrCertDir = "";
    private volatile String mStrLocalKeyPass = "<KEY_PASSWORD>";
    private volatile String mStrLocalKeyPath = "./client.pfx";
    private int mNCpuCores = 1;

    private HttpClientFactory() {
    }

    /**
     * Reuses the current timeouts and core count, which are the field defaults unless an earlier
     * init changed them.
     */
    public void init(boolean bPostWithCert, boolean bVerifyCert, String strSvrCertDir,
                     String strLocalKeyPass, String strLocalKeyPath) {
        this.init(mSockTime, mConnTime, mNCpuCores, bPostWithCert, bVerifyCert, strSvrCertDir, strLocalKeyPass, strLocalKeyPath);
    }

    public void init(int cpuCores, boolean bPostWithCert, boolean bVerifyCert, String strSvrCertDir,
                     String strLocalKeyPass, String strLocalKeyPath) {
        this.init(mSockTime, mConnTime, cpuCores, bPostWithCert, bVerifyCert, strSvrCertDir, strLocalKeyPass, strLocalKeyPath);
    }

    /**
     *
     * @param nSockTime 下载request 等待时间
     * @param nConnTime request 发送等待时间
     * @param cpuCores 往上服务器发起请求cpu 所在的服务器的核数 >= 1
     * @param bPostWithCert http post是否携带证书
     * @param bVerifyCert 是否校验服务器cert
     * @param strSvrCertDir 存放用于验证服务器cert的目录
     * @param strLocalKeyPass http post时客户端key
     * @param strLocalKeyPath http post时客户端key
     */
    public void init(int nSockTime, int nConnTime, int cpuCores, boolean bPostWithCert, boolean bVerifyCert, String strSvrCertDir,
                     String strLocalKeyPass, String strLocalKeyPath) {
        // Clamping examples: cpuCores 0 becomes 1, nSockTime 5000 becomes 20000 and 90000 becomes
        // 60000, and nConnTime ends up between 10000 and 60000.
        this.mNCpuCores = cpuCores < 1 ? 1 : cpuCores;
        this.mStrSvrCertDir = strSvrCertDir;
        this.mBVerifyCert = bVerifyCert;
        this.mBPostWithCert = bPostWithCert;
        // 限制超时时间范围
        this.mSockTime = nSockTime < 20000 ? 20000 : nSockTime;
        this.mSockTime = mSockTime > 60000 ? 60000 : mSockTime;
        this.mConnTime = nConnTime < 10000 ? 10000 : nConnTime;
        this.mConnTime = mConnTime > 60000 ? 60000 : mConnTime;
        if (bPostWithCert) {
            this.mStrLocalKeyPath = strLocalKeyPath;
            this.mStrLocalKeyPass = strLocalKeyPass;
        }
        // The base client is always built with verification off and no certificate directory,
        // whatever bVerifyCert says, and it is replaced on every init call.
        this.mAsyncClient = new HttpAsyncClient(this.mSockTime, this.mConnTime, this.mNCpuCores, this.mBPostWithCert, false, "", this.mStrLocalKeyPass, this.mStrLocalKeyPath);
        // The verifying client is built only when asked for; otherwise any earlier one stays in
        // the field.
        if (this.mBVerifyCert) {
            this.mAsyncClientWithVerifySvrCert = new HttpAsyncClient(this.mSockTime, this.mConnTime, this.mNCpuCores, this.mBPostWithCert, this.mBVerifyCert, this.mStrSvrCertDir, this.mStrLocalKeyPass, this.mStrLocalKeyPath);
        }
    }

    public static HttpClientFactory getInstance() {
        if (msInstance == null) {
            synchronized (HttpClientFactory.class)
            {
                if (msInstance == null) {
                    msInstance = new HttpClientFactory();
                }
            }
        }

        return msInstance;
    }

    public boolean isVerifyCert() {
        return mBVerifyCert;
    }

    /**
     *
     * @param bVerify 是否需要验证服务器cert 标志
     * @param strSvrCertDir 如果bVerify为false，strSvrCertDir请置空
     */
    public void updateVerifyCertFlag(boolean bVerify, String strSvrCertDir) {
        // A repeated call with the same flag does nothing, even if strSvrCertDir differs. Turning
        // verification off keeps the old verifying client, but the getter stops returning it.
        if (this.mBVerifyCert != bVerify) {
            if (bVerify)
            {
                this.mAsyncClientWithVerifySvrCert = new HttpAsyncClient(this.mSockTime, this.mConnTime, this.mNCpuCores, this.mBPostWithCert, bVerify, strSvrCertDir, this.mStrLocalKeyPass, this.mStrLocalKeyPath);
            }
            this.mBVerifyCert = bVerify;
            this.mStrSvrCertDir = strSvrCertDir;
        }
    }

    public HttpAsyncClient getHttpAsyncClientPool() {
        // Falls back to the non-verifying client when the verifying one was never built. Before
        // any init call this returns null.
        if (this.mBVerifyCert && this.mAsyncClientWithVerifySvrCert != null) {
            return this.mAsyncClientWithVerifySvrCert;
        }
        return this.mAsyncClient;
    }

}
