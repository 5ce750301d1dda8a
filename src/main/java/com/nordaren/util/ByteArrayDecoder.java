/*
 * DEFAULT mode accepts line breaks, and malformed input makes android.util.Base64 throw
 * IllegalArgumentException.
 */
package com.nordaren.util;

import android.util.Base64;

/**
 * Turns the Base64 text the config server sends into bytes.
 */
public class ByteArrayDecoder {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
