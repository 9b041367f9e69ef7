// Stand-in for the server that takes the plug-in's uploads, which can't be had here: it answers
// each request with 200 and hands on its body. Run: java stubs/upload/UploadServer.java PORT
package upload;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class UploadServer {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), body -> System.out.println("upload received: " + body));
    }

    public static HttpServer start(int port, Consumer<String> onBody) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            onBody.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
