package com.torveria.lzclib.Untils;

public class JavaUtils {

    /**
     * Copies src into the pre-sized dst of a narrower element type, e.g. Parcelable[] into Uri[].
     */
    public static void convertArrays(Object[] src, Object[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }
}
