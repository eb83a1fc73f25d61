/*
 * Posts a JSON body to baseUrl plus a path, with URL-encoded query parameters and the given
 * headers, over a connection opened by a TdsHttp.Client. The Builder collects the client and the
 * base URL. Each post opens a connection, writes the body, checks the status and disconnects, and
 * keeps no state between calls.
 */
package com.tds.common.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends JSON requests to one base URL through a TdsHttp.Client.
 */
public class TdsApiClient {
    private final TdsHttp.Client client;
    private final String baseUrl;

    private TdsApiClient(Builder builder) {
        this.client = builder.client;
        this.baseUrl = builder.baseUrl;
    }

    /**
     * Throws when the request fails or the status is not 2xx.
     */
    public void post(String path, Map<String, String> queries, Map<String, String> headers, JSONObject body)
            throws IOException {
        StringBuilder url = new StringBuilder(baseUrl).append(path);
        String separator = "?";
        // Each key and value is encoded as UTF-8 form data, so {a=1, b=x y} appends "?a=1&b=x+y".
        // An empty map appends nothing, and a null map or a null key or value throws.
        for (Map.Entry<String, String> query : queries.entrySet()) {
            url.append(separator).append(URLEncoder.encode(query.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(query.getValue(), "UTF-8"));
            separator = "&";
        }
        HttpURLConnection connection = client.open(url.toString());
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The stream is closed before the status is asked for, so the whole body has been
            // written by then.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("POST " + url + " answered " + code);
            }
        } finally {
            // This runs on success, on a bad status and on an I/O error alike.
            connection.disconnect();
        }
    }

    public static class Builder {
        private TdsHttp.Client client;
        private String baseUrl;

        public Builder tdsClient(TdsHttp.Client client) {
            this.client = client;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(this);
        }
    }
}
