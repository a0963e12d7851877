package com.fenletro.cloud;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class MyHttpClient {

    /** A client whose connects and reads time out after timeout ms; requests name their own scheme and port. */
    public static HttpClient getHttpClient(String scheme, int port, int timeout) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }
}
