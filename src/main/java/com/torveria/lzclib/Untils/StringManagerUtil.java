package com.torveria.lzclib.Untils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringManagerUtil {

    /**
     * true for null or "".
     */
    public static boolean CheckNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null becomes "".
     */
    public static String CheckEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * HMAC-SHA256 of data keyed with key, as lower-case hex.
     */
    public static String HmacSHA256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] hash = mac.doFinal(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tag unique to one context object: package, class and hash code, like the default request tag
     * of ResolveDataSingle.
     */
    public static String getContextTag(Context context) {
        return context.getPackageName() + context.getClass().getName() + context.hashCode();
    }

    /**
     * Text of a raw resource (UTF-8), or null if it cannot be read.
     */
    public static String getStringFromRaw(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return new String(FileUntil.readAll(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
