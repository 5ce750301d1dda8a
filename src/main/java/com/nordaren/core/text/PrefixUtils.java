package com.nordaren.core.text;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmAppType;

import java.util.Locale;

public class PrefixUtils {
    /**
     * For the four listed app types, keys are only lowercased and trimmed and never prefixed. A
     * null key throws.
     */
    public static String toPrefixedKey(String key) {
        if (AppConfig.appTypeId == XmAppType.SHOWMO.value ||
                AppConfig.appTypeId == XmAppType.SHOWMO_COMPAT.value ||
                AppConfig.appTypeId == XmAppType.IPC360.value ||
                AppConfig.appTypeId == XmAppType.IPC360_COMPAT.value) {
            return key.toLowerCase().trim();
        }
        // With prefix "ab", " Foo " becomes "#ab#foo". A key that already starts with "#ab#" is
        // returned unchanged, without lowercasing.
        String prefix = String.format("#%s#", AppConfig.appPrefix);
        return key.startsWith(prefix) ? key :
                new StringBuilder().append(prefix).append(key.toLowerCase().trim())
                        .toString();
    }

    /**
     * Null or empty keys come back as given. "#ab#foo" becomes "foo".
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
     * zh, en, ja and pt map to 0 to 3. Any other language falls back to 1, the en index.
     */
    public static int getLanguageIndex(Context context) {
        Locale mLocale = context.getResources().getConfiguration().locale;
        if (mLocale.getLanguage().equals("zh")) {
            return 0;
        } else if (mLocale.getLanguage().equals("en")) {
            return 1;
        } else if (mLocale.getLanguage().equals("ja")) {
            return 2;
        } else if (mLocale.getLanguage().equals("pt"))
            return 3;

        return 1;
    }
}
