/*
 * Tests FileStore's sync and async stores on the app-private medium. Text is stored by default
 * under filesDir/Text, and bytes can go to an explicit type dir; either is loaded by file name
 * alone. clearFile leaves an empty file and deleteFile removes it. The async loadStr of a missing
 * file must report an error message through the callback, which the test waits for by idling the
 * main looper.
 */
package com.torveria.lzclib.storage;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {

    @Test
    public void storeThenLoadByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init must come before any store is obtained.
        FileStore.init(app);
        IFileStoreSync store = FileStore.getSyncFileStore(FileStore.StoreMedium.Private);

        File text = store.store("note.txt", "你好");
        // store returns the file it wrote, and text without a type dir lands in the Text folder.
        assertEquals(new File(app.getFilesDir(), "Text/note.txt"), text);
        assertEquals("你好", store.loadStr("note.txt"));
        // a name is found in whichever type dir holds it
        store.store("raw.bin", new byte[]{1, 2, 3}, FileDirType.Caches);
        assertArrayEquals(new byte[]{1, 2, 3}, store.loadBytes("raw.bin"));

        store.clearFile("note.txt");
        // A cleared file still exists and reads as an empty string, not null.
        assertEquals("", store.loadStr("note.txt"));
        store.deleteFile("raw.bin");
        // A deleted file loads as null.
        assertNull(store.loadBytes("raw.bin"));

        // async: the result reaches the callback on the main thread
        final String[] got = new String[2];
        FileStore.getAsyncFileStore(FileStore.StoreMedium.Private).loadStr("missing.txt", new AsyncCallBack<String, String>() {
            @Override
            public void onResult(String result) {
                got[0] = result;
            }

            @Override
            public void onError(String error) {
                got[1] = error;
            }
        });
        // Up to 100 rounds of 20 ms; the callback arrives through the main looper, so it only runs
        // when the looper is idled.
        for (int i = 0; i < 100 && got[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(got[0]);
        // onResult is never called for a missing file; the error message ends with the file name.
        assertEquals("文件读取失败：missing.txt", got[1]);
    }
}
