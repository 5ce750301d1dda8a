/*
 * Reads two settings from the server, the server code for a prefix and the list of camera types.
 * Each is kept in SharedPreferences as a value paired with its save time, and ServerQueryApi is
 * asked again when the value is empty or old. getDevType matches a device parameter string against
 * that list, with two fixed prefix fallbacks. getPanoEx fetches and parses its list with no
 * caching.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.core.server.ServerQueryApi;
import com.nordaren.util.ByteArrayDecoder;

import org.json.JSONArray;

// 从后台获取和保存系统的配置信息
public class SysConfigCache {
    private static SharedPreferences loadPrefs(Context context) {
        return context.getSharedPreferences("__XM_SDK_SP", Context.MODE_PRIVATE);
    }

    public static String getServerCode(Context context, final String prefix) {
        SharedPreferences pres = loadPrefs(context);
        String key = "__XMSERVERSP__#t#" + prefix;
        long lastUpdate = pres.getLong(key, 0);

        key = "__XMSERVERSP__#svr#" + prefix;
        String server = pres.getString(key, "");
        // A cached value is used only when it is non-empty and was saved less than 10800
        // milliseconds ago; the time entry defaults to 0, so a missing one always forces a query.
        if (!TextUtils.isEmpty(server) && System.currentTimeMillis() - lastUpdate < 10800L) {
            return server;
        }

        ServerQueryApi api = new ServerQueryApi();
        server = api.getServerCode(prefix);
        // A null or "error" answer returns "sh" without storing anything, so the next call queries
        // again.
        if( server == null ){
            return "sh";
        }
        if (server.equals("error")) {
            return "sh";
        }
        // key now names the server entry, so the name of the time entry is built again here.
        pres.edit().putString(key, server).putLong("__XMSERVERSP__#t#" + prefix, System.currentTimeMillis())
                .commit();
        return server;
    }

    public static int getDevType(Context context, String para) {
        SysEntry[] types = getDevTypes(context);
        // With no type list, this returns -1 before the prefix fallbacks are tried.
        if( types == null ){
            return -1;
        }
        for (int i = 0; i < types.length; i++) {
            // The first entry whose camera_type appears anywhere in para, ignoring case, wins:
            // para "ABC12x" matches type "c12".
            if (para.toLowerCase().contains(types[i].cameraType.toLowerCase())) {
                return types[i].series;
            }
        }
        if (para.startsWith("0000")) {
            return 0;
        } else if (para.startsWith("0111")) {
            return 1;
        }
        return -1;
    }

    public static SysEntry[] getDevTypes(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pres = loadPrefs(context);
        String key = "__XMDevTypeSP__#t";
        long lastUpdate = pres.getLong(key, 0);
        key = "__XMDevTypeSP__#map";
        String types = pres.getString(key, "");
        if (!TextUtils.isEmpty(types) && System.currentTimeMillis() - lastUpdate < 10800L) {
            // A cached string that fails to parse falls through to a fresh server query.
            SysEntry[] devTypes = parseDevTypes(types);
            if (devTypes != null) {
                return devTypes;
            }
        }
        ServerQueryApi api = new ServerQueryApi();
        types = api.getDevTypes();
        if (TextUtils.isEmpty(types)) {
            return null;
        }
        SysEntry[] devTypes = parseDevTypes(types);
        if (devTypes == null) {
            return null;
        }
        // Only a list that parsed is stored, along with its time entry.
        pres.edit().putString(key, types).putLong("__XMDevTypeSP__#t", System.currentTimeMillis()).commit();
        return devTypes;
    }

    private static SysEntry[] parseDevTypes(String str) {
        try {
            JSONArray array = new JSONArray(str);
            // Any exception, such as a missing key or a non-numeric series, discards the whole
            // array and returns null.
            SysEntry[] result = new SysEntry[array.length()];
            for (int i = 0; i < array.length(); i += 1) {
                result[i] = new SysEntry();
                result[i].cameraType = array.getJSONObject(i).getString("camera_type");
                result[i].series = Integer.valueOf(array.getJSONObject(i).getString("series"));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Queries the server on each call; an empty answer or a parse failure gives null.
     */
    public static com.nordaren.core.model.XmPanoEx[] getPanoEx() {
        ServerQueryApi api = new ServerQueryApi();
        String json = api.getPanoEx();
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return parsePanoEx(json);

    }

    private static com.nordaren.core.model.XmPanoEx[] parsePanoEx(String str) {

        try {
            JSONArray array = new JSONArray(str);
            com.nordaren.core.model.XmPanoEx[] result = new com.nordaren.core.model.XmPanoEx[array.length()];
            for (int i = 0; i < array.length(); i += 1) {
                result[i] = new com.nordaren.core.model.XmPanoEx();
                result[i].setmLens(array.getJSONObject(i).getString("lens"));
                result[i].setmSensor(array.getJSONObject(i).getString("sensor"));
                result[i].setmPanoTypeEx(Long.parseLong(array.getJSONObject(i).getString("PanoTypeEx")));

                // Each entry's "byte" string is turned into raw bytes by ByteArrayDecoder for the
                // correction data.
                String correctData = array.getJSONObject(i).getString("byte");
                byte[] correctBytes = ByteArrayDecoder.decode(correctData);
                result[i].setmCorrectData(correctBytes);

            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }

    }

}
