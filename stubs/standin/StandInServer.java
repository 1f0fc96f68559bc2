package standin;

import com.drateno.analytics.ga.impl.util.GaUtils;
import com.drateno.common.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the SDK's servers on this machine, in one small HTTP server on 127.0.0.1: the config
 * server (POST /config/getData), the config CDN (GET /configfiles/&lt;hash of app key&gt;.json), the
 * data server (POST /log/event) and the analytics REST API (POST /v2/&lt;game key&gt;/init and /events).
 * Its data file: {"apps": {appKey: {"data_identifer": n, "config": {...}, "cdn_only": bool}},
 * "games": {gameKey: secret}}; cdn_only apps are refused by the config server and served by the CDN.
 */
public class StandInServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final JSONObject apps;
    private final JSONObject games;
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, List<JSONObject>> logEvents = new HashMap<String, List<JSONObject>>();
    private final Map<String, List<JSONObject>> gaEvents = new HashMap<String, List<JSONObject>>();
    private final Map<String, Integer> gaInits = new HashMap<String, Integer>();

    private StandInServer(JSONObject data) throws IOException {
        apps = data.optJSONObject("apps") == null ? new JSONObject() : data.optJSONObject("apps");
        games = data.optJSONObject("games") == null ? new JSONObject() : data.optJSONObject("games");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (JSONException e) {
                    answer(exchange, 400, "bad json");
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /**
     * Reads the data file and starts serving on a free port of 127.0.0.1.
     */
    public static StandInServer start(File dataFile) throws IOException {
        try {
            StandInServer standIn = new StandInServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF8)));
            standIn.server.start();
            return standIn;
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The paths asked for so far, in order, without their queries, e.g. "/config/getData".
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /**
     * The events the data server kept for appKey, each as it came in the upload's data array.
     */
    public synchronized List<JSONObject> getLogEvents(String appKey) {
        return kept(logEvents, appKey);
    }

    /**
     * The events the analytics REST API kept for gameKey.
     */
    public synchronized List<JSONObject> getGaEvents(String gameKey) {
        return kept(gaEvents, gameKey);
    }

    /**
     * How many authorised init calls reached the analytics REST API for gameKey.
     */
    public synchronized int getGaInits(String gameKey) {
        Integer count = gaInits.get(gameKey);
        return count == null ? 0 : count;
    }

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (this) {
            requests.add(path);
        }
        String[] parts = path.split("/");
        if ("POST".equals(method) && "/config/getData".equals(path)) {
            answer(exchange, 200, configData(new JSONObject(new String(body, UTF8))).toString());
        } else if ("GET".equals(method) && path.startsWith("/configfiles/") && path.endsWith(".json")) {
            JSONObject app = appByHash(path.substring("/configfiles/".length(), path.length() - ".json".length()));
            if (app == null) {
                answer(exchange, 404, "not found");
            } else {
                answer(exchange, 200, new JSONObject().put("data_identifer", app.opt("data_identifer"))
                        .put("data", app.getJSONObject("config").toString()).toString());
            }
        } else if ("POST".equals(method) && "/log/event".equals(path)) {
            answer(exchange, 200, logEvent(new JSONObject(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), UTF8))).toString());
        } else if ("POST".equals(method) && parts.length == 4 && "v2".equals(parts[1])) {
            String secret = games.optString(parts[2], null);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (secret == null || !GaUtils.getAuthorization(secret, body).equals(authorization)) {
                answer(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else if ("init".equals(parts[3])) {
                synchronized (this) {
                    gaInits.put(parts[2], getGaInits(parts[2]) + 1);
                }
                // The real analytics REST API's init answer also carries a server timestamp and
                // flags; this one gives only enabled.
                answer(exchange, 200, "{\"enabled\":true}");
            } else if ("events".equals(parts[3])) {
                // Events are kept without checking their fields, whereas the real API validates
                // each event and rejects bad ones with status 400.
                keep(gaEvents, parts[2], new JSONArray(new String(body, UTF8)));
                answer(exchange, 200, "{}");
            } else {
                answer(exchange, 404, "not found");
            }
        } else {
            answer(exchange, 404, "not found");
        }
    }

    /**
     * The config server's answer to one request.
     */
    private JSONObject configData(JSONObject request) throws JSONException {
        String appKey = request.optString("game_appkey");
        String sign = SignUtil.hash(appKey + request.optString("version") + request.optString("channel")
                + request.optString("timestamp"));
        JSONObject app = apps.optJSONObject(appKey);
        if (app == null || app.optBoolean("cdn_only")) {
            return new JSONObject().put("error_code", 1).put("error", "unknown app key");
        }
        if (!sign.equals(request.optString("sign"))) {
            return new JSONObject().put("error_code", 2).put("error", "bad sign");
        }
        long identifier = app.getLong("data_identifer");
        if (String.valueOf(identifier).equals(request.optString("data_identifer"))) {
            return new JSONObject().put("error_code", 10);
        }
        return new JSONObject().put("error_code", 0).put("data", app.getJSONObject("config").toString())
                .put("data_identifer", identifier);
    }

    /**
     * The data server's answer to one upload; a signed upload's events are kept.
     */
    private JSONObject logEvent(JSONObject upload) throws JSONException {
        String appKey = upload.optString("game_appkey");
        String sign = SignUtil.sign(appKey + upload.optString("timestamp") + "logupload");
        if (!sign.equals(upload.optString("sign"))) {
            return new JSONObject().put("error_code", 2).put("error", "bad sign");
        }
        keep(logEvents, appKey, upload.getJSONArray("data"));
        return new JSONObject().put("error_code", 0);
    }

    private synchronized void keep(Map<String, List<JSONObject>> kept, String key, JSONArray events) throws JSONException {
        if (!kept.containsKey(key)) {
            kept.put(key, new ArrayList<JSONObject>());
        }
        for (int i = 0; i < events.length(); i++) {
            kept.get(key).add(events.getJSONObject(i));
        }
    }

    private static List<JSONObject> kept(Map<String, List<JSONObject>> kept, String key) {
        return kept.containsKey(key) ? new ArrayList<JSONObject>(kept.get(key)) : new ArrayList<JSONObject>();
    }

    private JSONObject appByHash(String hash) {
        Iterator<String> keys = apps.keys();
        while (keys.hasNext()) {
            String appKey = keys.next();
            if (SignUtil.hash(appKey).equals(hash)) {
                return apps.optJSONObject(appKey);
            }
        }
        return null;
    }

    /**
     * JSON answers are objects; errors without one (404, 400) come as plain text, as from a web server.
     */
    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", (text.startsWith("{") ? "application/json" : "text/plain") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
