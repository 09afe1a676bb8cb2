package com.qualetor.callblocker.utils;

import android.util.Base64;

/** Bytes as text, in Base64 without line breaks. */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
