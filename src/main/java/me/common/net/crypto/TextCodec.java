/*
 * encode returns the Base64 as ASCII bytes, not a String, while decode takes a String. NO_WRAP
 * keeps newlines out of the bodies.
 */
package me.common.net.crypto;

import android.util.Base64;

/**
 * Text form of the AES bytes that travel in request and reply bodies: Base64 on one line.
 */
public class TextCodec {

    public static byte[] encode(byte[] bytes) {
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
