package com.torveria.lzclib.Untils;

/**
 * Short forms of the common string checks.
 */
public class STR {
    public static boolean CheckNull(String str) {
        return StringManagerUtil.CheckNull(str);
    }

    /**
     * value, or defaultValue when value is null or empty.
     */
    public static String Default(String value, String defaultValue) {
        return CheckNull(value) ? defaultValue : value;
    }
}
