// Stand-in for the vendor's config web server that ServerQueryApi asks: a small HTTP server on
// 127.0.0.1 answering from config.json.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class ConfigServer {
    static final String SERVER_CODE = "/server_code";
    static final String DEV_TYPES = "/dev_types";
    static final String PANO_EX = "/pano_ex";
    static final String DEV_MODELS = "/dev_models";
    static final String CHECK_BINDING = "/check_binding";

    private static HttpServer server;

    private ConfigServer() {
    }

    /** Starts the server once, on the given port of 127.0.0.1. */
    public static synchronized void start(int port) throws Exception {
        if (server != null) {
            return;
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cloud/config.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SERVER_CODE, ex -> {
            String code = data.optJSONObject("server_codes").optString(query(ex).get("country"), "error");
            answer(ex, code);
        });
        server.createContext(DEV_TYPES, ex -> answer(ex, data.optJSONArray("dev_types").toString()));
        server.createContext(PANO_EX, ex -> answer(ex, data.optJSONArray("pano_ex").toString()));
        server.createContext(DEV_MODELS, ex -> answer(ex, data.optJSONArray("dev_models").toString()));
        server.createContext(CHECK_BINDING, ex -> {
            Map<String, String> q = query(ex);
            JSONArray uuids = data.optJSONObject("bindable").optJSONArray(q.get("prefix"));
            boolean ok = false;
            for (int i = 0; uuids != null && i < uuids.length(); i++) {
                ok |= uuids.optString(i).equals(q.get("uuid"));
            }
            answer(ex, String.valueOf(ok));
        });
        server.start();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
