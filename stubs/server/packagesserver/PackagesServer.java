// Stand-in for the packages server behind Util's URLs (packages-server.example): it answers each
// network's path with that network's catalogue, the JSON file of the same name beside this one,
// and any other path with 404. Util's URL fields point the app at it.
package packagesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class PackagesServer {
    static final Path DATA = Paths.get("stubs", "server", "packagesserver");
    static final Map<String, String> CATALOGUES = Map.of(
            "/get_mobilink_packages.php", "mobilink.json",
            "/get_packages.php", "telenor.json",
            "/get_ufone_packages.php", "ufone.json",
            "/get_warid_packages.php", "warid.json",
            "/get_zong_packages.php", "zong.json");

    /** Starts the server on a free port of 127.0.0.1. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String file = CATALOGUES.get(exchange.getRequestURI().getPath());
                byte[] body = file == null ? "Not found".getBytes(StandardCharsets.UTF_8)
                        : Files.readAllBytes(DATA.resolve(file));
                exchange.getResponseHeaders().set("Content-Type", file == null ? "text/plain" : "application/json");
                exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
