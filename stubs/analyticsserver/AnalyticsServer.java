package analyticsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics servers, on 127.0.0.1: POST /track takes a JSON array of the user's
 * events (UserPropertyProvider), POST /upload one JSON event (EventUploadHelper). It keeps and
 * prints each event it receives, with the path it came to, and answers 200 (400 to what is not
 * JSON).
 */
public class AnalyticsServer {

    private final HttpServer http;
    private final List<JSONObject> events = new ArrayList<>();

    private AnalyticsServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 at the port (0: any free port). */
    public static AnalyticsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AnalyticsServer server = new AnalyticsServer(http);
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The events received so far, each with "path" added. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray received = body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray().put(new JSONObject(body));
            synchronized (this) {
                for (int i = 0; i < received.length(); i++) {
                    JSONObject event = received.getJSONObject(i).put("path", path);
                    System.out.println("AnalyticsServer " + event);
                    events.add(event);
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
