package analyticsserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import localserver.LoopbackServer;

/**
 * Stand-in for the analytics servers, on 127.0.0.1: POST /track takes a JSON array of the user's
 * events (UserPropertyProvider), POST /upload one JSON event (EventUploadHelper). It keeps and
 * prints each event it receives, with the path it came to, and answers 200 (400 to what is not
 * JSON).
 */
public class AnalyticsServer extends LoopbackServer {

    private final List<JSONObject> events = new ArrayList<>();

    /** Starts the server on 127.0.0.1 at the port (0: any free port). */
    public static AnalyticsServer start(int port) throws IOException {
        AnalyticsServer server = new AnalyticsServer();
        server.listen(port);
        return server;
    }

    /** The events received so far, each with "path" added. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        try {
            String body = body(exchange);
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
