package app.onlineconfig;

import android.content.Context;

import com.common.common.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Fetches the online config from the config server (POST /config with the common params, the
 * cached result's hash as cache_code) and the OSS files that it names (GET /oss/path). The
 * server's address is the system property config.server.url, or else the config_server_url
 * setting. OnlineTaskScheduler runs the fetch: again every 30 minutes, and after a failure every
 * 5 s, ten times, before it gives up for 30 minutes. The load state goes to the reporter: 1 when
 * the config is in, 0 when the fetch gave up.
 */
public class OssDownloader implements OnlineTaskScheduler.TaskRunner, OnlineTaskScheduler.TaskListener {

    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final OnlineConfigCache cache;
    private final OnlineConfigReporter reporter;
    private final CommonParams commonParams = new CommonParams();
    private final OnlineConfigParser parser;
    private final OnlineTaskScheduler scheduler;
    private int tries;

    public OssDownloader(Context context, OnlineConfigCache cache, OnlineConfigReporter reporter) {
        this.context = context;
        this.cache = cache;
        this.reporter = reporter;
        this.parser = new OnlineConfigParser(this, cache, reporter);
        this.scheduler = new OnlineTaskScheduler(this);
        scheduler.setListener(this);
    }

    /** Fetches now, with the common params built afresh. */
    public void refresh() {
        commonParams.clearParams();
        scheduler.stop();
        scheduler.start();
    }

    public void stop() {
        scheduler.stop();
    }

    /**
     * Fetches now unless a fetch is running or the cached config is still within its cache time;
     * with expire, the cache time ends first. Tells whether it fetches.
     */
    public boolean tryFetch(boolean expire) {
        if (expire) {
            cache.resetCacheTimes();
        }
        if (scheduler.isExecuting() || cache.getRemainingCacheTime() > 0) {
            return false;
        }
        refresh();
        return true;
    }

    /** Notes when the game reads a param of an AB experiment. */
    public void onParamRead(String key) {
        if (cache.getAbKeys().contains(key)) {
            ConfigUtils.logError("AB param read: " + key);
        }
    }

    /** The OSS file at the path. */
    public String download(String path) throws IOException {
        return request("/oss/" + path, null);
    }

    @Override
    public ConfigResult run() throws Exception {
        tries++;
        reporter.setRelationId(UUID.randomUUID().toString());
        JSONObject params = new JSONObject(commonParams.buildParams(context, cache.getRequestHash()));
        String answer;
        try {
            answer = request("/config", params.toString());
        } catch (IOException e) {
            ConfigUtils.logError("config request failed: " + e);
            return new ConfigResult(false, false);
        }
        return parser.parseResponse(context, answer);
    }

    @Override
    public void onStart() {
        reporter.reportStart();
    }

    @Override
    public void onResult(ConfigResult result) {
        cache.markOnlineParamsReceived();
        reporter.reportSuccess(tries);
        tries = 0;
        reporter.onLoadState(1);
    }

    @Override
    public void onRetry(int retryTime) {
        ConfigUtils.logError("config request retry " + retryTime);
    }

    @Override
    public void onGiveUp() {
        tries = 0;
        reporter.reportFailure();
        reporter.onLoadState(0);
    }

    /** GETs the path, or POSTs the JSON body to it, and gives the answer. */
    private String request(String path, String body) throws IOException {
        String server = System.getProperty("config.server.url", context.getString(R.string.config_server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(server + path + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
