package com.dralavia.periodcalendar.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the texts sent to the server (password reset, crash reports), and hex
 * encoding of the result for the request.
 */
public class AesCipher {

    /** AES (ECB, PKCS5 padding) of the UTF-8 text with a 16-character key; null on failure. */
    public static byte[] encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bytes as lower-case hex, two characters each. */
    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
