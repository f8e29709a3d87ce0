package com.torveria.lzclib.AOP.aspect;

import com.torveria.lzclib.AOP.annotation.AutoSave;
import com.torveria.lzclib.AOP.bean.SaveType;
import com.torveria.lzclib.Data.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Needs this class woven with the AutoSavePermission aspect (the Maven build weaves); unwoven the
 * fields are plain fields and the test fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSavePermissionTest {

    static class Settings {
        @AutoSave(key = "visits")
        int visits = 7;
        @AutoSave(key = "nick", type = SaveType.DB)
        String nick = "none";
        @AutoSave(key = "city")
        String city;
    }

    @Test
    public void annotatedFieldsAreKeptAcrossInstances() {
        SaveData.applicationContext = RuntimeEnvironment.getApplication();
        Settings first = new Settings();
        first.visits = 3;
        first.nick = "lzc";
        first.city = "Wuhan";

        // a new instance reads what the first stored; its own initialisers are not stored
        Settings second = new Settings();
        assertEquals(3, second.visits);
        assertEquals("lzc", second.nick);
        assertEquals("Wuhan", second.city);

        // null clears what was stored
        second.nick = null;
        second.city = null;
        Settings third = new Settings();
        assertNull(third.nick);
        assertNull(third.city);
    }
}
