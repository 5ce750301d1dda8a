/*
 * load copies three values from the manifest meta-data into static fields that other classes, such
 * as the server queries, read directly, so it must run before them. hasValidMetaData lets the
 * caller test the manifest first.
 */
package com.nordaren.core.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The app's settings, read from the meta-data of its manifest's application node.
 */
public class AppConfig {

    private static final String TYPE_ID_KEY = "XM_OS_TYPE_ID_KEY";
    private static final String PREFIX_KEY = "XM_OS_TYPE_PREFIX_KEY";
    private static final String CONFIG_SERVER_KEY = "XM_CONFIG_SERVER_KEY";

    /**
     * An XmAppType value.
     */
    public static int appTypeId;
    /**
     * Prefix of the app's user names.
     */
    public static String appPrefix;
    /**
     * Address of the config server, e.g. "http://host:port"; null when not given.
     */
    public static String configServer;
    public static Context appContext;

    public static void load(Context context) {
        // Stored even when no meta-data is found, in which case the three values keep what they
        // held.
        appContext = context;
        Bundle data = readMetaData(context);
        if (data == null) {
            return;
        }
        // getInt gives 0 for a missing key, which is why hasValidMetaData tests containsKey
        // instead.
        appTypeId = data.getInt(TYPE_ID_KEY);
        appPrefix = data.getString(PREFIX_KEY);
        configServer = data.getString(CONFIG_SERVER_KEY);
    }

    /**
     * False when the type id or the prefix is missing.
     */
    public static boolean hasValidMetaData(Context context) {
        Bundle data = readMetaData(context);
        return data != null && data.containsKey(TYPE_ID_KEY) && !TextUtils.isEmpty(data.getString(PREFIX_KEY));
    }

    private static Bundle readMetaData(Context context) {
        try {
            // metaData is null when the manifest declares none.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
