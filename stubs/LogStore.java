/*
 * Stand-in for the log store that LogHandler posts to, which can't be had here. Run it as
 * `java stubs/LogStore.java PORT` and point the tests' JVM at it with -Dlogstore.port=PORT. It
 * prints each batch it gets and answers 200; it stores nothing.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LogStore {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println("batch to " + exchange.getRequestURI().getPath() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("log store stand-in on 127.0.0.1:" + args[0]);
    }
}
