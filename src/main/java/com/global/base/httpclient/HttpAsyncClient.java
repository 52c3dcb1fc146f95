/*
 * Builds one configured Apache NIO async HTTP client per instance and exposes it through a getter.
 * The constructor stores timeouts, the CPU core count and certificate options in fields, and
 * createAsyncClient then reads those fields to assemble the SSL context, session strategies, I/O
 * reactor, connection pool, auth schemes and cookie store. Any exception from that assembly is
 * printed and leaves the client null, so callers must check what the getter returns. The client is
 * returned unstarted, so whoever sends requests calls start() first.
 */
package com.global.base.httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Consts;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Lookup;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.DnsResolver;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.conn.NoopIOSessionStrategy;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.ssl.SSLContexts;

public class HttpAsyncClient {
    /**
     * Timeouts are in milliseconds. The constructor overwrites socketTimeout and connectTimeout,
     * but connReqestTimeout, the wait for a pooled connection, keeps its 5000 ms because no
     * constructor argument sets it.
     */
    private int socketTimeout = 20000;// 20s
    private int connectTimeout = 10000;// 10s
    private int connReqestTimeout = 5000;// 5s

    /**
     * Both limits apply to every client instance. With 3000 in total and 1000 per route, three
     * hosts can each reach their per-route cap before the total cap blocks further leases.
     */
    private static final int poolSize = 3000;// 连接池最大并发连接数
    private static final int maxPerRoute = 1000;// 单路由最大并发数
    // 设置客户端与服务器的HTTPS传输是否支持证书鉴权
    private boolean mBHttpsPostWithCert = false;
    /**
     * Passed both to HttpTrustManager and to HttpVerifyHostname, so this one flag governs
     * certificate trust and hostname checking together.
     */
    private boolean mBVerifySvrCert = false;
    /**
     * The key password and path change from these defaults only when the constructor's
     * bPostWithCert is true, and they are read only on the two-way TLS branch of
     * createAsyncClient.
     */
    private String mStrLocalKeyPass = "<KEY_PASSWORD>";
    private String mStrLocalKeyPath = "./client.pfx";
    private String mStrSvrCertDir = "";
    private int mNCpuCores = 1;

    private CloseableHttpAsyncClient asyncHttpClient = null;

    /**
     * Registered as credentials for any auth scope. Nothing in this class assigns them, so they
     * stay empty strings.
     */
    private String credentUsername = "";
    private String credentPassword = "";

    /**
     * 构造函数
     *
     * @param nSockTime      下载request 等待时间
     * @param nConnTime      request 发送等待时间
     * @param cpuCores       往上服务器发起请求cpu 所在的服务器的核数 >= 1
     * @param bPostWithCert  http post是否携带证书
     * @param bVerifySvrCert 是否校验服务器cert
     * @param strSvrCertDir  存放用于验证服务器cert的目录
     * @param strLocalKeyPass http post时客户端key
     * @param strLocalKeyPath http post时客户端key
     */
    public HttpAsyncClient(int nSockTime, int nConnTime, int cpuCores, boolean bPostWithCert,
                        boolean bVerifySvrCert, String strSvrCertDir,
                        String strLocalKeyPass, String strLocalKeyPath) {
        mNCpuCores = cpuCores;
        socketTimeout = nSockTime;
        connectTimeout = nConnTime;
        mBHttpsPostWithCert = bPostWithCert;
        mBVerifySvrCert = bVerifySvrCert;
        mStrSvrCertDir = strSvrCertDir;
        // When no client certificate is requested, the key arguments are ignored and the field
        // defaults remain.
        if (bPostWithCert) {
            this.mStrLocalKeyPath = strLocalKeyPath;
            this.mStrLocalKeyPass = strLocalKeyPass;
        }
        // Each instance owns its own pool and reactor threads. A build failure is only printed,
        // which leaves asyncHttpClient null.
        try {
            this.asyncHttpClient = createAsyncClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HttpAsyncClient()
    {
        // Defaults are a 20 s socket timeout, a 10 s connect timeout, one core (giving two I/O
        // threads), no client certificate and no server verification. The empty key arguments are
        // ignored because bPostWithCert is false.
        this(20000, 10000, 1, false, false, "", "", "");
    }

    /**
     * 创建异步的http
     *
     * @return client
     */
    private CloseableHttpAsyncClient createAsyncClient() throws Exception {
        // 配置请求的超时设置
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout)
                .setSocketTimeout(socketTimeout).setConnectionRequestTimeout(connReqestTimeout).build();
        SSLContext sslcontext = null;
        // 是否双向认证 如微信/银联等服务需要发送证书
        if (mBHttpsPostWithCert) {
            FileInputStream inStream = null;
            KeyStore keyStore = null;
            try {
                // The key file is read as PKCS12, and the same password both opens the store and
                // unlocks the private key in kmf.init.
                keyStore = KeyStore.getInstance("PKCS12");

                inStream = new FileInputStream(new File(mStrLocalKeyPath));
                keyStore.load(inStream, mStrLocalKeyPass.toCharArray());
                // 客户端证书作为key material发送给服务器，服务器cert与非双向认证时一样校验
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, mStrLocalKeyPass.toCharArray());
                sslcontext = SSLContexts.createDefault();
                // The key managers supply the client certificate for two-way TLS. Trust decisions
                // go to HttpTrustManager, built from the verify flag and the certificate
                // directory.
                sslcontext.init(kmf.getKeyManagers(), new TrustManager[]{new HttpTrustManager(mBVerifySvrCert, mStrSvrCertDir)},
                        new SecureRandom());
                System.out.println("keyStore.load success...");
            } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | KeyManagementException | UnrecoverableKeyException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e) {
                }
                // 加载失败时使用默认的证书策略兜底
                if (sslcontext == null) {
                    // Reached when loading failed before sslcontext was assigned. The context then
                    // gets no key managers, so no client certificate is offered, but trust
                    // handling matches the other branches; an exception thrown here leaves
                    // createAsyncClient and reaches the constructor's catch.
                    sslcontext = SSLContexts.createDefault();
                    sslcontext.init(null, new TrustManager[]{new HttpTrustManager(mBVerifySvrCert, mStrSvrCertDir)},
                            new SecureRandom());
                }
            }
        } else {// 否则创建默认的证书策略
            // With null key managers, no client certificate is sent during the handshake.
            sslcontext = SSLContexts.createDefault();
            sslcontext.init(null, new TrustManager[]{new HttpTrustManager(mBVerifySvrCert, mStrSvrCertDir)},
                    new SecureRandom());
        }

        // 设置session 约束
        SSLIOSessionStrategy sslioSessionStrategy = new SSLIOSessionStrategy(sslcontext, new HttpVerifyHostname(mBVerifySvrCert));
        // 凭证
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(credentUsername, credentPassword);
        // AuthScope.ANY applies the empty credentials to every host, realm and scheme.
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);

        // 设置连接池
        Registry<SchemeIOSessionStrategy> sessionStrategyRegistry = RegistryBuilder.<SchemeIOSessionStrategy>create()
                .register("http", NoopIOSessionStrategy.INSTANCE).register("https", sslioSessionStrategy).build();
        // 配置io线程
        IOReactorConfig ioReactorConfig = IOReactorConfig.custom()
                // 设置是否socket保持长连接，默认为false
                .setSoKeepAlive(false)
                // Nagle算法 true：表示关闭，false：表示开启
                .setTcpNoDelay(true).setIoThreadCount(mNCpuCores * 2).build();
        // With cpuCores = 4 the reactor gets 8 I/O threads. Keep-alive probes are off and
        // TCP_NODELAY is on, so small writes are not batched.
        ConnectingIOReactor ioReactor = null;
        try {
            ioReactor = new DefaultConnectingIOReactor(ioReactorConfig);
        } catch (IOReactorException e) {
            e.printStackTrace();
        }

        // 设置连接池大小
        PoolingNHttpClientConnectionManager conMgr = new PoolingNHttpClientConnectionManager(ioReactor, null,
                sessionStrategyRegistry, (DnsResolver) null);
        // A lease beyond these caps waits up to connReqestTimeout (5000 ms) for a free connection.
        conMgr.setMaxTotal(poolSize);
        conMgr.setDefaultMaxPerRoute(maxPerRoute);

        // Text is decoded as UTF-8. Malformed or unmappable bytes are dropped silently instead of
        // raising an error.
        ConnectionConfig connectionConfig = ConnectionConfig.custom()
                .setMalformedInputAction(CodingErrorAction.IGNORE).setUnmappableInputAction(CodingErrorAction.IGNORE)
                .setCharset(Consts.UTF_8).build();
        // 设置认证方式
        Lookup<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create()
                .register(AuthSchemes.BASIC, new BasicSchemeFactory()).register(AuthSchemes.DIGEST, new DigestSchemeFactory())
                .register(AuthSchemes.NTLM, new NTLMSchemeFactory()).register(AuthSchemes.SPNEGO, new SPNegoSchemeFactory())
                .register(AuthSchemes.KERBEROS, new KerberosSchemeFactory()).build();

        // The config is applied to the pool, so every connection it opens follows these charset
        // rules. The single BasicCookieStore passed below is shared by all requests through this
        // client.
        conMgr.setDefaultConnectionConfig(connectionConfig);
        // 设置共享cookie算法
        return HttpAsyncClients.custom().setConnectionManager(conMgr).setDefaultCredentialsProvider(credentialsProvider)
                .setDefaultAuthSchemeRegistry(authSchemeRegistry).setDefaultRequestConfig(requestConfig)
                .setDefaultCookieStore(new BasicCookieStore())
                .build();
    }

    /**
     * Returns null when construction failed. The client is not started here.
     */
    public CloseableHttpAsyncClient getAsyncHttpClient() {
        return asyncHttpClient;
    }
}
