/*
 * Opens HttpURLConnections for the SDK. A ClientBuilder sets one flag, once. Each Client.open
 * checks that flag for every URL; for an HTTPS URL with the flag set, it gives the connection its
 * own SSL socket factory. Open does this before the caller sets the method, headers and body, as
 * TdsApiClient does.
 */
package com.tds.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The SDK's HTTP client, built with newClientBuilder().
 */
public class TdsHttp {

    public static ClientBuilder newClientBuilder() {
        return new ClientBuilder();
    }

    public static class ClientBuilder {
        private boolean trustAllCerts;

        public ClientBuilder trustAllCerts(boolean trustAllCerts) {
            this.trustAllCerts = trustAllCerts;
            return this;
        }

        public Client build() {
            return new Client(trustAllCerts);
        }
    }

    public static class Client {
        private final boolean trustAllCerts;

        Client(boolean trustAllCerts) {
            this.trustAllCerts = trustAllCerts;
        }

        // With trustAllCerts, an HTTPS connection accepts any certificate.
        HttpURLConnection open(String url) throws IOException {
            // openConnection makes no network contact yet; that happens when the caller writes the
            // body or reads the status.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A plain http connection, or a flag left false, returns the connection as the
            // platform made it.
            if (trustAllCerts && connection instanceof HttpsURLConnection) {
                TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                try {
                    // A fresh SSLContext is made for each connection. The null key managers mean
                    // no client certificate is offered, and the null random source means the
                    // default SecureRandom is used.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustAll}, null);
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                } catch (GeneralSecurityException e) {
                    // The checked security exception is wrapped, so callers deal only with
                    // IOException.
                    throw new IOException(e);
                }
            }
            return connection;
        }
    }
}
