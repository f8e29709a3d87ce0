/*
 * Static settings shared by the whole process, kept only in memory; they hold the defaults below
 * until set.
 */
package com.torveria.lzclib.Data;

/**
 * 库的全局配置,由LzcLibInit.initApp写入
 */
public class LzcGlobalConfig {
    public static String outDirName = "out";
    public static String tempDirName = "temp";
    //是否浅色模式
    private static boolean isLight = false;

    public static void setIsLight(boolean light) {
        isLight = light;
    }

    public static boolean isLight() {
        return isLight;
    }
}
