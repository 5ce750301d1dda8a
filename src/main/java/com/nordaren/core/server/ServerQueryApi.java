/*
 * Each public query builds a path, and get appends it to AppConfig.configServer, runs a blocking
 * HTTP GET and returns the body only for status 200. The public methods then trim, parse or test
 * that body. Null therefore means no server, a network failure, a non-200 status or a body that
 * did not parse. Calls block for up to the timeouts, so they belong off the UI thread.
 */
package com.nordaren.core.server;

import android.text.TextUtils;

import com.nordaren.core.config.AppConfig;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the config server named by AppConfig.configServer. Every failure gives null or false.
 */
public class ServerQueryApi {

    private static final String PATH_SERVER_CODE = "/server_code?country=";
    private static final String PATH_DEV_TYPES = "/dev_types";
    private static final String PATH_PANO_EX = "/pano_ex";
    private static final String PATH_DEV_MODELS = "/dev_models";
    private static final String PATH_CHECK_BINDING = "/check_binding?uuid=%s&prefix=%s";

    /**
     * Applies to the connect and to each read separately, so one call can wait more than 10 s in
     * all.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * The server code for a country, or "error" when the server knows none.
     */
    public String getServerCode(String country) {
        String body = get(PATH_SERVER_CODE + encode(country));
        // Trimming drops a trailing newline from the answer.
        return body == null ? null : body.trim();
    }

    /**
     * JSON array of {"camera_type","series"}.
     */
    public String getDevTypes() {
        return get(PATH_DEV_TYPES);
    }

    /**
     * JSON array of {"lens","sensor","PanoTypeEx","byte"}.
     */
    public String getPanoEx() {
        return get(PATH_PANO_EX);
    }

    /**
     * The device models the server answers as a JSON array of strings.
     */
    public String[] getDevModels() {
        String body = get(PATH_DEV_MODELS);
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            // An empty JSON array gives a zero-length array, not null.
            String[] models = new String[array.length()];
            for (int i = 0; i < models.length; i++) {
                models[i] = array.getString(i);
            }
            return models;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the server answers "true": the device may be bound by this app's users.
     */
    public boolean checkBinding(String uuid, String prefix) {
        String body = get(String.format(PATH_CHECK_BINDING, encode(uuid), encode(prefix)));
        // parseBoolean ignores case. Any other body gives false, and so does a failed request.
        return body != null && Boolean.parseBoolean(body.trim());
    }

    private static String encode(String value) {
        try {
            // Null is sent as an empty value, so the parameter is still present.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The body of a 200 answer, or null.
     */
    private static String get(String path) {
        // With no server configured, no request is made.
        if (TextUtils.isEmpty(AppConfig.configServer)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppConfig.configServer + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the body, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
