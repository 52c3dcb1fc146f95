/*
 * A DELETE request built on the entity-enclosing base so that a body can be attached; a malformed
 * URI string makes URI.create throw IllegalArgumentException.
 */
package com.global.base.httpclient;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * DELETE 请求，可像 POST/PUT 一样携带 body
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
    public static final String METHOD_NAME = "DELETE";

    public HttpDeleteWithBody(String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
