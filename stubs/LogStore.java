/*
 * Stand-in for the log store that LogHandler posts to, which can't be had here. Run it as
 * `java stubs/LogStore.java PORT` and point the SDK's JVM at it with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT. It prints each batch it gets, a line for each of topic, source, tags and
 * each log, and answers 200; it stores nothing.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LogStore {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A quote inside a JSON string is escaped, so these marks only match between values.
            System.out.println("batch to " + exchange.getRequestURI().getPath() + "\n"
                    + body.replace(",\"__", ",\n\"__").replace("[{\"message\"", "[\n  {\"message\"")
                    .replace("},{\"message\"", "},\n  {\"message\""));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("log store stand-in on 127.0.0.1:" + args[0]);
    }
}
