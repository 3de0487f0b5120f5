package configserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import localserver.LoopbackServer;

/**
 * Stand-in for the online config server and its OSS file store, on 127.0.0.1. Its data is a
 * directory: config.json holds the answer (code, paramValueMap, abValueMap, unixTimeStamp,
 * zoneTime and the OSS entries ossUrlParam, ossUrlEncryption, remoteOssSecretKey), oss/ the files.
 * POST /config (the request's params as JSON) answers config.json with resultHashCode, the hash of
 * its paramValueMap; when the request's cache_code is that hash, paramValueMap is only
 * {"resultCache":"same"}. GET /oss/name answers the file, AES/CBC/PKCS5Padding-encrypted under
 * remoteOssSecretKey with the IV "0000000000000000" and Base64-encoded when ossUrlEncryption says
 * so for the param that names it. It keeps and prints the config requests it receives, and can be
 * told to fail the next requests (500).
 */
public class ConfigServer extends LoopbackServer {

    private final File dir;
    private final List<JSONObject> requests = new ArrayList<>();
    private final JSONObject extraParams = new JSONObject();
    private int failures;

    private ConfigServer(File dir) {
        this.dir = dir;
    }

    /** Starts the server on 127.0.0.1 at the port (0: any free port), serving the data directory. */
    public static ConfigServer start(int port, File dir) throws IOException {
        ConfigServer server = new ConfigServer(dir);
        server.listen(port);
        return server;
    }

    /** The config requests received so far. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    /** Adds a param to those of config.json. */
    public synchronized void putParam(String key, String value) throws JSONException {
        extraParams.put(key, value);
    }

    /** Answers the next requests with 500, as a server that is down. */
    public synchronized void failNext(int count) {
        failures = count;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = path.startsWith("/oss/") ? null : new JSONObject(body(exchange));
            if (request != null) {
                System.out.println("ConfigServer request " + request);
                synchronized (this) {
                    requests.add(request);
                }
            }
            synchronized (this) {
                if (failures > 0) {
                    failures--;
                    throw new IOException("failing as asked");
                }
            }
            answer = request == null ? ossFile(path.substring("/oss/".length())) : config(request);
        } catch (Exception e) {
            status = e instanceof JSONException ? 400 : 500;
            answer = String.valueOf(e.getMessage());
        }
        answer(exchange, status, answer);
    }

    private JSONObject data() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "config.json").toPath()), StandardCharsets.UTF_8));
        JSONObject params = data.getJSONObject("paramValueMap");
        synchronized (this) {
            for (Iterator<String> keys = extraParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, extraParams.get(key));
            }
        }
        return data;
    }

    private String config(JSONObject request) throws IOException, JSONException {
        JSONObject data = data();
        String hash = Integer.toHexString(data.getJSONObject("paramValueMap").toString().hashCode());
        data.put("resultHashCode", hash);
        if (hash.equals(request.optString("cache_code"))) {
            data.put("paramValueMap", new JSONObject().put("resultCache", "same"));
        }
        return data.toString();
    }

    private String ossFile(String name) throws Exception {
        String content = new String(Files.readAllBytes(new File(dir, "oss/" + name).toPath()), StandardCharsets.UTF_8);
        JSONObject data = data();
        JSONArray ossParams = data.optJSONArray("ossUrlParam");
        JSONObject encryption = data.optJSONObject("ossUrlEncryption");
        for (int i = 0; ossParams != null && encryption != null && i < ossParams.length(); i++) {
            String param = ossParams.getString(i);
            if (name.equals(data.getJSONObject("paramValueMap").optString(param)) && encryption.optBoolean(param)) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(data.getString("remoteOssSecretKey").getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.UTF_8)));
                return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
            }
        }
        return content;
    }
}
