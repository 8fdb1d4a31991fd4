// Stand-in for Modrinth's version list service: GET /<slug>/version answers the JSON list in the given file, any other path 404.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class VersionService {
    public static HttpServer start(int port, String slug, Path versionsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Matches the path alone and ignores query parameters, which Modrinth uses to filter
            // the list by loader and game version.
            boolean found = exchange.getRequestURI().getPath().equals("/" + slug + "/version");
            byte[] body = found ? Files.readAllBytes(versionsFile) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("Serving " + args[2] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/" + args[1] + "/version");
    }
}
