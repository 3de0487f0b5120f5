package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * What the server stand-ins share: an HTTP server on 127.0.0.1 that hands every request to
 * {@link #serve}.
 */
public abstract class LoopbackServer {

    private HttpServer http;

    /** Listens on 127.0.0.1 at the port (0: any free port). */
    protected void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    protected abstract void serve(HttpExchange exchange) throws IOException;

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }
}
