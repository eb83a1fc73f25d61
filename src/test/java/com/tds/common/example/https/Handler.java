package com.tds.common.example.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for HTTPS in the tests' JVM (java.protocol.handler.pkgs): sends the path over plain HTTP
 * to 127.0.0.1 at the port logstore.port names.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // logstore.port must be set first, as TdsLoggerTest.startLogStore does; if it is unset,
        // the null Integer throws on unboxing.
        return new URL("http", "127.0.0.1", Integer.getInteger("logstore.port"), url.getFile()).openConnection();
    }
}
