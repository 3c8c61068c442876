package com.dralavia.periodcalendar.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex; the first 16 characters serve as AES key for AesCipher.
 */
public class Hasher {

    public Hasher() {
    }

    /** The MD5 of the UTF-8 text as 32 hex characters; null when it cannot be computed. */
    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return AesCipher.encode(digest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
