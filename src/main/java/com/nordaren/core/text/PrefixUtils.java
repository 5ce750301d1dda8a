/*
 * Adds and removes an app-specific "#prefix#" marker on string keys, and maps the device language
 * to a language index.
 */
package com.nordaren.core.text;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmSysDataDef.XmLangType;

import java.util.Locale;

public class PrefixUtils {
    public static String toPrefixedKey(String key) {
        // For these four app types a key is only lowercased and trimmed, and it gets no prefix.
        if (AppConfig.appTypeId == XmAppType.SHOWMO.value ||
                AppConfig.appTypeId == XmAppType.SHOWMO_COMPAT.value ||
                AppConfig.appTypeId == XmAppType.IPC360.value ||
                AppConfig.appTypeId == XmAppType.IPC360_COMPAT.value) {
            return key.toLowerCase().trim();
        }
        String prefix = String.format("#%s#", AppConfig.appPrefix);
        // A key that already has the prefix comes back unchanged and is not lowercased. With
        // appPrefix "ab", " Cam " becomes "#ab#cam". Key must not be null.
        return key.startsWith(prefix) ? key :
                new StringBuilder().append(prefix).append(key.toLowerCase().trim())
                        .toString();
    }

    /**
     * Null or empty keys are returned as they are. A single leading prefix is removed whatever the
     * app type, so "#ab#cam" gives "cam".
     */
    public static String stripPrefix(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }

        String prefix = String.format("#%s#", AppConfig.appPrefix);
        return key.startsWith(prefix) ? key.substring(prefix.length(), key.length())
                : key;
    }

    /**
     * zh, en, ja and pt map to XmLangType's Locale_CN, Locale_EN, Locale_JP and Locale_PT (0 to
     * 3). Any other language falls back to Locale_EN.
     */
    public static int getLanguageIndex(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code is compared, so zh_TW and zh_CN both give Locale_CN.
        if (locale.getLanguage().equals("zh")) {
            return XmLangType.Locale_CN;
        } else if (locale.getLanguage().equals("en")) {
            return XmLangType.Locale_EN;
        } else if (locale.getLanguage().equals("ja")) {
            return XmLangType.Locale_JP;
        } else if (locale.getLanguage().equals("pt"))
            return XmLangType.Locale_PT;

        return XmLangType.Locale_EN;
    }
}
