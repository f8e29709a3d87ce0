/*
 * Checks that LogManager writes crashes and operation history to text files under the app's
 * external files dir, in a Robolectric environment. Each test runs between initLog and stopLog.
 * The default uncaught-exception handler is saved before initLog and put back after stopLog, so
 * later tests in the same JVM see the handler they started with. The files are written
 * asynchronously, so each test polls its target file with awaitLog until the expected text shows
 * up.
 */
package com.torveria.lzclib.Log;

import android.app.Application;

import com.torveria.lzclib.Untils.FileUntil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    /**
     * Robolectric's application; its external files dir is where both log files are looked for.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void startLog() {
        // Saved before initLog runs, because the crash test relies on initLog installing its own
        // default handler.
        before = Thread.getDefaultUncaughtExceptionHandler();
        LogManager.getInstance().initLog(app);
    }

    @After
    public void stopLog() {
        LogManager.getInstance().stopLog();
        // Restored only after stopLog, so the saved handler is not replaced again by anything
        // LogManager still does.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheUploadedErrorFile() throws Exception {
        // Calls the handler installed by initLog directly instead of throwing, so the test thread
        // keeps running to check the file.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // the file LunchActivity uploads on the next start
        String log = awaitLog(new File(app.getExternalFilesDir(null), "error_file/error.txt"), "boom");
        // The crash file must carry the log-type line, the app version read from the manifest, and
        // the exception's first stack line with its message.
        assertTrue(log, log.contains("日志类型：CrashError"));
        assertTrue("the manifest's versionName", log.contains("app版本：1.0"));
        assertTrue(log, log.contains("错误堆栈: java.lang.IllegalStateException: boom"));
    }

    @Test
    public void operationHistoryIsWrittenToTheOperationFile() throws Exception {
        // A plain Object serves as the screen key: the add and end calls are matched by this same
        // instance.
        Object screen = new Object();
        LogManager.getInstance().addOperationHistory(screen, "opened");
        LogManager.getInstance().endOperationHistory(screen);

        String log = awaitLog(new File(app.getExternalFilesDir(null), "error_file/Operation.txt"), "opened");
        assertTrue(log, log.contains("opened"));
    }

    /** The log file's text once it contains text, or what it held after 5 s (null if never written). */
    private static String awaitLog(File file, String text) throws Exception {
        // Null until the file exists; if the text never appears, the last content read is returned
        // so the assertion message shows it.
        String log = null;
        // At most 100 polls 50 ms apart, about 5 s, ending early once the text is found.
        for (int i = 0; i < 100 && (log == null || !log.contains(text)); i++) {
            Thread.sleep(50);
            log = file.exists() ? FileUntil.readFileToString(file) : null;
        }
        return log;
    }
}
