package com.torveria.lzclib.Log;

import android.content.Context;

import java.io.File;

/**
 * Where the logs are kept: one file per log type in error_file under the app's external files dir.
 * The crash log is error_file/error.txt, the file the app uploads on its next start.
 */
public class LogUtil {

    /**
     * Path of the log file of the type named logTypeName; its dir is made if needed.
     */
    public static String getOriginLogFile(Context context, String logTypeName) {
        File dir = new File(context.getExternalFilesDir(null), "error_file");
        dir.mkdirs();
        String name = LogManager.LogType.CrashError.name().equals(logTypeName) ? "error" : logTypeName;
        return new File(dir, name + ".txt").getPath();
    }
}
