/*
 * Builds Apache HttpClient instances that register a single scheme, on one port, with one timeout
 * value used for both connecting and reading.
 */
package com.fenletro.cloud;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyHttpClient {

    /** A client for the scheme on that port, whose connects and reads time out after timeout ms. */
    public static HttpClient getHttpClient(String scheme, int port, int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // The socket timeout limits each wait for incoming data, not the whole response, so a slow
        // but steady download can run longer than timeout.
        HttpConnectionParams.setSoTimeout(params, timeout);
        SchemeRegistry registry = new SchemeRegistry();
        // The match is exact and case-sensitive: only the string "https" gets the SSL socket
        // factory, and every other scheme name gets plain sockets.
        registry.register(new Scheme(scheme, "https".equals(scheme) ? SSLSocketFactory.getSocketFactory()
                : PlainSocketFactory.getSocketFactory(), port));
        // The thread-safe connection manager lets one client be used from several threads, and the
        // same params carry both timeouts.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
