/*
 * Static helpers that turn a method, a URL, an optional body, query parameters and headers into an
 * Apache async request and submit it on the client chosen by HttpClientFactory. Two public
 * overloads take either raw strings or name-value lists, and GET is routed to a matching private
 * helper that attaches no body. Every path starts the shared client, adds a Connection: close
 * header, applies caller headers last and hands the response to the HttpBackResponse callback. A
 * true return only means the request was submitted. An empty base URL throws, and other failures
 * are printed and return false.
 */
package com.global.base.httpclient;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;

public class HttpClientMgr {
    private static final String UTF8CHARSET = "UTF-8";
    private static final String CONTENT_TYPE = "application/json";

    /**
     * 异步请求方式
     */
    public enum METHOD {
        POST,
        GET,
        DELETE,
        PUT
    }

    /**
     * 异步请求
     *
     * @param emMethod 请求方法
     * @param baseUrl 请求的api
     * @param String strBody 请求的数据
     * @param String urlParams 拼接在url中的字符串
     * @param mapHeads 请求的头
     * @param callback 返回处理回调
     *
     * @return 售否正确调用
     */
    public static boolean httpAsyncRequest(METHOD emMethod, String baseUrl, String strBody, String urlParams, Map<String, String> mapHeads, HttpBackResponse callback) throws Exception {
        // GET is dispatched before the URL check, but httpAsyncGet performs the same check and
        // throws the same exception.
        if (emMethod == METHOD.GET) {
            return httpAsyncGet(baseUrl, urlParams, mapHeads, callback);
        }
        // get时body可以为空
        if (TextUtils.isEmpty(baseUrl)) {
            // Thrown outside the try, so it reaches the caller instead of becoming a false return.
            throw new Exception("missing base url");
        }
        try {
            // If HttpClientFactory.init has not run, this chain throws a NullPointerException,
            // which the catch below turns into false. A null client means construction failed.
            CloseableHttpAsyncClient hc = HttpClientFactory.getInstance().getHttpAsyncClientPool().getAsyncHttpClient();
            if (hc == null) {
                return false;
            }
            // 开始异步
            hc.start();
            // 请求方式相同，使用同一个父类。get 不携带body
            HttpEntityEnclosingRequestBase httpRequest = null;
            // HttpDeleteWithBody lets DELETE carry an entity like PUT and POST. The only value
            // left for the final branch is POST.
            if (emMethod == METHOD.DELETE) {
                httpRequest = new HttpDeleteWithBody(baseUrl);
            } else if (emMethod == METHOD.PUT) {
                httpRequest = new HttpPut(baseUrl);
            } else {
                httpRequest = new HttpPost(baseUrl);
            }
            // Asks the server to close the connection after the response. A caller header named
            // Connection replaces it, because caller headers are applied later with setHeader.
            httpRequest.setHeader("Connection", "close");
            // 设置请求Body
            if (!TextUtils.isEmpty(strBody)) {
                // A null or empty body sends no entity. The body is labelled application/json in
                // UTF-8 whatever its actual contents.
                StringEntity entity = new StringEntity(strBody, UTF8CHARSET);
                entity.setContentEncoding(UTF8CHARSET);
                entity.setContentType(CONTENT_TYPE);
                // 设置请求Body
                httpRequest.setEntity(entity);
            }

            // 设置请求参数直接拼接到url
            if (!TextUtils.isEmpty(urlParams)) {
                // Parameters are appended as given, without encoding. For example, base "/api"
                // with "a=1&b=2" gives "/api?a=1&b=2", while a space in the parameters makes the
                // URI constructor throw, so the method returns false.
                httpRequest.setURI(new URI(httpRequest.getURI().toString() + "?" + urlParams));
            }
            // 设置请求头
            if (mapHeads != null) {
                for (Map.Entry<String, String> entry : mapHeads.entrySet()){
                    String strHeadKey = entry.getKey();
                    String strHeadValue = entry.getValue();
                    // Entries with a null or empty name are skipped. Any other entry replaces an
                    // existing header of the same name.
                    if (!TextUtils.isEmpty(strHeadKey)) {
                        httpRequest.setHeader(strHeadKey, strHeadValue);
                    }
                }
            }
            // The returned Future is not kept, so the outcome reaches the caller only through
            // callback.
            hc.execute(httpRequest, callback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }


    /**
     * 异步请求
     *
     * @param emMethod 请求方法
     * @param baseUrl 请求的api
     * @param List<BasicNameValuePair> listBody 请求的数据
     * @param List<BasicNameValuePair> urlParams 拼接在url中的字符串
     * @param mapHeads 请求的头
     * @param callback 返回处理回调
     *
     * @return 售否正确调用
     */
    public static boolean httpAsyncRequest(METHOD emMethod,
                                        String baseUrl,
                                        List<BasicNameValuePair> listBody,
                                        List<BasicNameValuePair> urlParams,
                                        Map<String, String> mapHeads,
                                        HttpBackResponse callback) throws Exception {
        if (emMethod == METHOD.GET) {
            return httpAsyncGet(baseUrl, urlParams, mapHeads, callback);
        }
        // get时body可以为空
        if (TextUtils.isEmpty(baseUrl)) {
            throw new Exception("missing base url");
        }
        try {
            CloseableHttpAsyncClient hc = HttpClientFactory.getInstance().getHttpAsyncClientPool().getAsyncHttpClient();
            if (hc == null) {
                return false;
            }
            // 开始异步
            hc.start();
            // 请求方式相同，使用同一个父类。get 不携带body
            HttpEntityEnclosingRequestBase httpRequest = null;
            if (emMethod == METHOD.DELETE) {
                httpRequest = new HttpDeleteWithBody(baseUrl);
            } else if (emMethod == METHOD.PUT) {
                httpRequest = new HttpPut(baseUrl);
            } else {
                httpRequest = new HttpPost(baseUrl);
            }
            httpRequest.setHeader("Connection", "close");
            // 设置请求Body
            if (null != listBody) {
                // The form entity encodes listBody and sets its own form content type, so no JSON
                // type is applied on this path. An empty list still attaches an empty entity.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listBody, UTF8CHARSET);
                // 实体自带 application/x-www-form-urlencoded; charset=UTF-8
                entity.setContentEncoding(UTF8CHARSET);
                // 设置请求Body
                httpRequest.setEntity(entity);
            }

            // 设置请求参数直接拼接到url
            if (null != urlParams) {
                // The list is form-encoded and read back as text, so [("q","a b"),("n","1")]
                // becomes "q=a+b&n=1". A non-null empty list yields an empty string and a URL
                // ending in "?".
                String getUrl = EntityUtils.toString(new UrlEncodedFormEntity(urlParams, UTF8CHARSET));
                httpRequest.setURI(new URI(httpRequest.getURI().toString() + "?" + getUrl));
            }
            // 设置请求头
            if (null != mapHeads) {
                for (Map.Entry<String, String> entry : mapHeads.entrySet()){
                    String strHeadKey = entry.getKey();
                    String strHeadValue = entry.getValue();
                    if (!TextUtils.isEmpty(strHeadKey)) {
                        httpRequest.setHeader(strHeadKey, strHeadValue);
                    }
                }
            }
            // As in the string overload, true means the request was queued, not answered.
            hc.execute(httpRequest, callback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * get 请求
     *
     * @param baseUrl 请求的服务器地址
     * @param urlParams 在url中的参数
     * @param mapHeads 需要在服务头中设置的值，多数情况下为空
     */
    private static boolean httpAsyncGet(String baseUrl, String urlParams,
                                        Map<String, String> mapHeads, HttpBackResponse callback) throws Exception {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new Exception("missing base url");
        }
        try {
            CloseableHttpAsyncClient hc = HttpClientFactory.getInstance().getHttpAsyncClientPool().getAsyncHttpClient();
            if (hc == null) {
                return false;
            }
            // Started on each call because the factory builds its clients unstarted.
            hc.start();
            HttpGet httpGet = new HttpGet(baseUrl);
            httpGet.setHeader("Connection", "close");
            // 设置请求参数
            if (!TextUtils.isEmpty(urlParams)) {
                // Raw parameters are appended unencoded, as in the string overload of
                // httpAsyncRequest.
                httpGet.setURI(new URI(httpGet.getURI().toString() + "?" + urlParams));
            }
            // 设置请求头
            if (mapHeads != null) {
                for (Map.Entry<String, String> entry : mapHeads.entrySet()){
                    String strHeadKey = entry.getKey();
                    String strHeadValue = entry.getValue();
                    if (!TextUtils.isEmpty(strHeadKey)) {
                        httpGet.setHeader(strHeadKey, strHeadValue);
                    }
                }
            }
            hc.execute(httpGet, callback);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * get 请求
     *
     * @param baseUrl 请求的服务器地址
     * @param urlParams 在url中的参数
     * @param mapHeads 需要在服务头中设置的值，多数情况下为空
     */
    private static boolean httpAsyncGet(String baseUrl, List<BasicNameValuePair> urlParams,
                                        Map<String, String> mapHeads, HttpBackResponse callback) throws Exception {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new Exception("missing base url");
        }
        try {
            CloseableHttpAsyncClient hc = HttpClientFactory.getInstance().getHttpAsyncClientPool().getAsyncHttpClient();
            if (hc == null) {
                return false;
            }
            hc.start();
            HttpGet httpGet = new HttpGet(baseUrl);
            httpGet.setHeader("Connection", "close");
            // 设置请求参数
            if (null != urlParams) {
                // Encoded the same way as the URL parameters in the list overload of
                // httpAsyncRequest.
                String getUrl = EntityUtils.toString(new UrlEncodedFormEntity(urlParams, UTF8CHARSET));
                httpGet.setURI(new URI(httpGet.getURI().toString() + "?" + getUrl));
            }
            // 设置请求头
            if (null != mapHeads) {
                for (Map.Entry<String, String> entry : mapHeads.entrySet()){
                    String strHeadKey = entry.getKey();
                    String strHeadValue = entry.getValue();
                    if (!TextUtils.isEmpty(strHeadKey)) {
                        httpGet.setHeader(strHeadKey, strHeadValue);
                    }
                }
            }
            hc.execute(httpGet, callback);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
