/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, under a fixed key. The result is
 * Base64 text with no line breaks, since NO_WRAP is used.
 */
package com.brabelor.lib;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC encryption of the device key, Base64 encoded.
 */
public class AES_Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * The key is 16 ASCII characters, so it gives 16 bytes, which selects AES-128.
     */
    private static final byte[] KEY = "brabelor-sdk-key".getBytes(UTF8);

    /**
     * Any cipher error reaches the caller as an exception, and a null text fails at getBytes.
     */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }
}
