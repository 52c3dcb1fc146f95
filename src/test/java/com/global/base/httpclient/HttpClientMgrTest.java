/*
 * Drives the asynchronous HTTP helper against an in-process JDK HTTP server on a random loopback
 * port. The helper's callback puts its outcome into an Outcome queue, and the server records what
 * it received into another queue. Each check therefore sends one request, waits for the callback,
 * then compares the recorded method, query, header, body and content type. Further tests cover
 * HTTPS trust against a certificate directory, presenting a client key, and the refusal of a
 * missing base URL. The factory singleton is initialised before requests with the settings each
 * case needs.
 */
package com.global.base.httpclient;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.global.base.httpclient.HttpClientMgr.METHOD;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HttpClientMgrTest {
    /** What the server received: method, query, X-Test header, body, content type. */
    private final BlockingQueue<List<String>> received = new ArrayBlockingQueue<>(10);
    /**
     * Set by start and stopped after each test, so each test binds a fresh port.
     */
    private HttpServer server;

    /** Hands the callback's outcome on: "status body", or the failure. */
    static class Outcome extends HttpBackResponse {
        /**
         * Capacity one: a second callback for the same request would make add throw.
         */
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);

        @Override
        public void completed(HttpResponse httpResponse) {
            try {
                // Reading the entity can throw; the exception is queued in place of the text, so
                // the test sees it rather than timing out.
                result.add(httpResponse.getStatusLine().getStatusCode() + " " + EntityUtils.toString(httpResponse.getEntity()));
            } catch (Exception e) {
                result.add(e);
            }
        }

        @Override
        public void failed(Exception e) {
            result.add(e);
        }
    }

    /**
     * Registers the recording handler under /api, starts the server and returns its URL. The
     * scheme follows the server type, and the port is the one bound for port 0.
     */
    private String start(HttpServer created) throws Exception {
        server = created;
        server.createContext("/api", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records five strings in a fixed order. String.valueOf turns a missing query or
            // header into the text null, which the assertions compare against.
            received.add(List.of(exchange.getRequestMethod(), String.valueOf(exchange.getRequestURI().getRawQuery()),
                    String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")), body,
                    String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))));
            // The reply echoes the method, so each check can tell which request was answered.
            byte[] answer = ("ok " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count of the body written next.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @AfterEach
    void stop() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private Object await(Outcome outcome) throws Exception {
        // Waits up to ten seconds; a null result means no callback arrived and fails with a
        // message.
        Object result = outcome.result.poll(10, SECONDS);
        assertNotNull(result, "no callback");
        return result;
    }

    @Test
    void sendsEachMethodAndHandsTheResponseToTheCallback() throws Exception {
        String url = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        // Plain HTTP: no client key and no server check, so the directory, password and key path
        // are left empty.
        HttpClientFactory.getInstance().init(false, false, "", "", "");
        Map<String, String> heads = Map.of("X-Test", "h1");

        Outcome get = new Outcome();
        // The query string is appended to the URL as given; a GET sends no body and no content
        // type.
        assertTrue(HttpClientMgr.httpAsyncRequest(METHOD.GET, url, null, "a=1", heads, get));
        assertEquals("200 ok GET", await(get));
        assertEquals(List.of("GET", "a=1", "h1", "", "null"), received.poll(5, SECONDS));

        Outcome post = new Outcome();
        // A String body is sent with application/json, and the string query still goes into the
        // URL.
        HttpClientMgr.httpAsyncRequest(METHOD.POST, url, "{\"k\":1}", "b=2", heads, post);
        assertEquals("200 ok POST", await(post));
        assertEquals(List.of("POST", "b=2", "h1", "{\"k\":1}", "application/json"), received.poll(5, SECONDS));

        Outcome put = new Outcome();
        // Name-value pairs as the body become a URL-encoded form (the space in v w becomes +) with
        // a UTF-8 form type; pairs as the query become c=3; null headers send no X-Test.
        HttpClientMgr.httpAsyncRequest(METHOD.PUT, url, List.of(new BasicNameValuePair("f", "v w")),
                List.of(new BasicNameValuePair("c", "3")), null, put);
        assertEquals("200 ok PUT", await(put));
        assertEquals(List.of("PUT", "c=3", "null", "f=v+w", "application/x-www-form-urlencoded; charset=UTF-8"), received.poll(5, SECONDS));

        Outcome delete = new Outcome();
        // DELETE carries a String body as JSON too; a null query leaves the URL without one,
        // recorded as null.
        HttpClientMgr.httpAsyncRequest(METHOD.DELETE, url, "gone", null, heads, delete);
        assertEquals("200 ok DELETE", await(delete));
        assertEquals(List.of("DELETE", "null", "h1", "gone", "application/json"), received.poll(5, SECONDS));
    }

    /** An HTTPS server with the key of server.p12; with needClientAuth it asks for that same certificate. */
    private String startHttps(boolean needClientAuth) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the platform choose its default.
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // configure sets the parameters the server applies to its connections; when client auth is
        // needed, a handshake with no acceptable client certificate fails.
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sslParams = sslContext.getDefaultSSLParameters();
                sslParams.setNeedClientAuth(needClientAuth);
                params.setSSLParameters(sslParams);
            }
        });
        return start(https);
    }

    @Test
    void httpsReachesOnlyAServerWhoseCertificateIsInTheDirectory() throws Exception {
        String url = startHttps(false);

        // Checks the server against the trusted directory and presents no client key.
        HttpClientFactory.getInstance().init(false, true, certDir("trusted"), "", "");
        Outcome trusted = new Outcome();
        HttpClientMgr.httpAsyncRequest(METHOD.GET, url, null, "x=1", null, trusted);
        assertEquals("200 ok GET", await(trusted));
        // the certificate is for 127.0.0.1, not for the name localhost
        Outcome otherName = new Outcome();
        HttpClientMgr.httpAsyncRequest(METHOD.GET, url.replace("127.0.0.1", "localhost"), null, "", null, otherName);
        // So the host name is checked as well as the chain, and the mismatch reaches the failed
        // callback as an SSLException.
        assertTrue(await(otherName) instanceof SSLException);

        // Initialising again with the other directory changes what is trusted, so the same server
        // is now rejected.
        HttpClientFactory.getInstance().init(false, true, certDir("other"), "", "");
        Outcome untrusted = new Outcome();
        HttpClientMgr.httpAsyncRequest(METHOD.POST, url, "body", null, null, untrusted);
        Object failure = await(untrusted);
        // The failure's text is passed as the assertion message, to show what came back instead.
        assertTrue(failure instanceof SSLException, String.valueOf(failure));
    }

    @Test
    void withCertTheClientPresentsItsKeyAndStillChecksTheServer() throws Exception {
        String url = startHttps(true);
        // The client key is read from a file path, so the classpath resource is resolved to one.
        String keyPath = Paths.get(getClass().getResource("/server.p12").toURI()).toString();

        // The first flag on makes the client present the key from keyPath, opened with the given
        // password, while the server is still checked against the directory.
        HttpClientFactory.getInstance().init(true, true, certDir("trusted"), "changeit", keyPath);
        Outcome trusted = new Outcome();
        HttpClientMgr.httpAsyncRequest(METHOD.GET, url, null, "", null, trusted);
        assertEquals("200 ok GET", await(trusted));

        HttpClientFactory.getInstance().init(true, true, certDir("other"), "changeit", keyPath);
        Outcome untrusted = new Outcome();
        HttpClientMgr.httpAsyncRequest(METHOD.GET, url, null, "", null, untrusted);
        // A valid client key does not bypass the server check.
        assertTrue(await(untrusted) instanceof SSLException);
    }

    private String certDir(String name) throws Exception {
        // Resolves /certs/ plus the name on the test classpath to a file-system path that serves
        // as the trust directory.
        return Paths.get(getClass().getResource("/certs/" + name).toURI()).toString();
    }

    @Test
    void emptyBaseUrlThrows() throws Exception {
        // An empty URL throws with this exact message before anything is sent; a null URL is
        // refused too, but its message is not checked.
        Exception e = assertThrows(Exception.class, () -> HttpClientMgr.httpAsyncRequest(METHOD.GET, "", null, "", null, new Outcome()));
        assertEquals("missing base url", e.getMessage());
        assertThrows(Exception.class, () -> HttpClientMgr.httpAsyncRequest(METHOD.POST, null, "b", "", null, new Outcome()));
    }
}
