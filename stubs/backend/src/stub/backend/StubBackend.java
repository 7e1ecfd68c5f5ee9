// Stand-in for the three servers the SDK talks to, none of which can be reached here: the SDK
// maker's ad-config server, its analytics collector, and MoPub's ad server. Every answer comes
// from one JSON data file: {"config": {cgi: ad config}, "mopub": {ad unit id: [line items]}}.
// Listens on 127.0.0.1 only.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubBackend {
    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> events = new ArrayList<>();
    private Map<String, String> lastUploadHeaders = new HashMap<>();
    private JSONObject lastUpload;

    private StubBackend(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    public static StubBackend start(int port, File dataFile) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StubBackend backend = new StubBackend(server, data);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    backend.handle(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, String> lastUploadHeaders() {
        return new HashMap<>(lastUploadHeaders);
    }

    /** The body of the last accepted upload ({"cgi", "puid", "events"}), null before one. */
    public synchronized JSONObject lastUpload() {
        return lastUpload;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (method.equals("GET") && path.equals("/config")) {
            JSONObject configs = data.optJSONObject("config");
            String cgi = query.get("cgi");
            if (configs == null || cgi == null || !configs.has(cgi)) {
                send(exchange, 404, "{\"error\":\"unknown cgi\"}");
            } else {
                send(exchange, 200, configs.opt(cgi).toString());
            }
        } else if (method.equals("GET") && path.equals("/mopub/ad")) {
            JSONObject units = data.optJSONObject("mopub");
            String id = query.get("id");
            JSONArray lineItems = units == null || id == null ? null : units.optJSONArray(id);
            // An ad unit id missing from the data file, or no id at all, still gets status 200
            // with an empty line-item array rather than a 404.
            send(exchange, 200, lineItems == null ? "[]" : lineItems.toString());
        } else if (method.equals("GET") && path.equals("/analytics/time")) {
            send(exchange, 200, "{\"time\":" + System.currentTimeMillis() / 1000 + "}");
        } else if (method.equals("POST") && path.equals("/analytics/events")) {
            List<JSONObject> batch = new ArrayList<>();
            JSONObject body;
            try {
                body = new JSONObject(readBody(exchange.getRequestBody()));
                JSONArray list = body.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    batch.add(list.getJSONObject(i));
                }
            } catch (JSONException e) {
                send(exchange, 400, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    // Header names are lowercased and only the first value of each header is kept,
                    // so lookups in lastUploadHeaders() must use lowercase keys.
                    headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
            }
            // Headers, body and events are recorded only after the whole batch has parsed, so a
            // 400 reply leaves events() and lastUpload() unchanged. Each accepted upload replaces
            // the stored headers and body but adds its events to the list.
            synchronized (this) {
                lastUploadHeaders = headers;
                lastUpload = body;
                for (JSONObject ev : batch) {
                    events.add(ev);
                    System.out.println("backend event: " + ev.optString("ev") + " " + ev);
                }
            }
            send(exchange, 200, "{\"received\":" + batch.size() + "}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StubBackend listening on " + backend.url("/"));
        Thread.currentThread().join();
    }
}
