/*
 * Computes the MD5 digest of a string as lowercase hex, optionally cut to its middle 16 characters
 * and optionally upper-cased.
 */
package com.ke51.market.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final String TAG = MD5.class.getName();

    public static String md5(String s, boolean midSubstr, boolean up2uppercase) {
        MessageDigest instance = null;
        String hash = null;
        try {
            instance = MessageDigest.getInstance("MD5");
            StringBuffer sb = new StringBuffer();
            // The bytes come from the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            byte[] digest = instance.digest(s.getBytes());
            for (byte b : digest) {
                int i = b & 0xff;
                // Bytes below 0x10 get a leading zero, so every byte yields two characters and the
                // full hash is 32 characters long.
                if (i < 0x10) sb.append(0);
                sb.append(Integer.toHexString(i));
            }
            hash = sb.toString();
            if (midSubstr) {
                if (!TextUtils.isEmpty(hash)) {
                    // An MD5 hex string is 32 characters, so this keeps characters 8 to 23, which
                    // is the 16-character form.
                    if (hash.length() > 24)
                        hash = hash.substring(8, 24);
                }
            }
            if (up2uppercase) {
                if (!TextUtils.isEmpty(hash)) {
                    hash = hash.toUpperCase();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // When the algorithm is unavailable, the method returns null.
            e.printStackTrace();
        }

        return hash;
    }

    public static String md5(String s) {
        return md5(s, false, false);
    }
}
