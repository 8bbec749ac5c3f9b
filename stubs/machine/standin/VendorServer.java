/*
 * STAND-IN for the vendor's server, for runs and tests on this machine only.
 * It listens on localhost and answers every activation request with a refusal
 * (it never activates), logging the request with its parameters, and serves
 * the version file that the About dialog compares against.
 * Start: java standin.VendorServer [port] [version], default 18765 and 1.1.6.171104.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VendorServer {

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public VendorServer(int port, String version) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/activate/", exchange -> {
            final String request = exchange.getRequestURI().toString();
            requests.add(request);
            System.out.println("activation request refused: " + request);
            answer(exchange, "application/json", "{\"activated\":false,\"instance\":\"\"}");
        });
        server.createContext("/HPEX-Version.txt", exchange -> answer(exchange, "text/plain", version));
        server.start();
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The activation requests received so far, path and query. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new VendorServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765, args.length > 1 ? args[1] : "1.1.6.171104");
    }
}
