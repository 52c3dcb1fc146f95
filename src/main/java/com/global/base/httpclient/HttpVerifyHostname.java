package com.global.base.httpclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpVerifyHostname implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return true;// 不校验主机名
    }
}
