/*
 * An abstract callback for async requests: subclasses must handle completed responses, while
 * failures and cancellations are ignored unless overridden.
 */
package com.global.base.httpclient;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;

/**
 * 请求返回体
 */
abstract public class HttpBackResponse implements FutureCallback<HttpResponse>
{
    protected int nCode = -1;

    // 请求完成
    @Override
    public abstract void completed(final HttpResponse httpResponse);

    // 请求发生异常
    @Override
    public void failed(final Exception e) {};

    // 请求被取消
    @Override
    public void cancelled() {}
}
