package com.mivitra.taxi.client.core.util;

/**
 * Base64 text of image bytes for the server (no line breaks).
 */
public class Base64 {

    public static String encodeBytes(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
