package com.torveria.lzclib.Log;

import android.app.Application;

import com.torveria.lzclib.Untils.FileUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void uncaughtExceptionIsWrittenToTheUploadedErrorFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            LogManager.getInstance().initLog(app);
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

            // the file LunchActivity uploads on the next start
            File file = new File(app.getExternalFilesDir(null), "error_file/error.txt");
            String log = null;
            for (int i = 0; i < 100 && (log == null || !log.contains("boom")); i++) {
                Thread.sleep(50);
                log = file.exists() ? FileUntil.readFileToString(file) : null;
            }
            assertTrue(log, log.contains("日志类型：CrashError"));
            assertTrue("the manifest's versionName", log.contains("app版本：1.0"));
            assertTrue(log, log.contains("错误堆栈: java.lang.IllegalStateException: boom"));
        } finally {
            LogManager.getInstance().stopLog();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void operationHistoryIsWrittenToTheOperationFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            LogManager.getInstance().initLog(app);
            Object screen = new Object();
            LogManager.getInstance().addOperationHistory(screen, "opened");
            LogManager.getInstance().endOperationHistory(screen);

            File file = new File(app.getExternalFilesDir(null), "error_file/Operation.txt");
            String log = null;
            for (int i = 0; i < 100 && (log == null || !log.contains("opened")); i++) {
                Thread.sleep(50);
                log = file.exists() ? FileUntil.readFileToString(file) : null;
            }
            assertTrue(log, log.contains("opened"));
        } finally {
            LogManager.getInstance().stopLog();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
