package com.torveria.lzclib.Helper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LzcDbHelperTest {

    @Test
    public void savedValuesReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        // a null string is no value: the getter gives its default
        LzcDbHelper.saveString(app, "name", "lzc");
        LzcDbHelper.saveString(app, "name", null);
        assertEquals("none", LzcDbHelper.getString(app, "name", "none"));

        // an object that can't be serialized is refused, and the value saved before it stays
        ArrayList<Object> list = new ArrayList<>(Collections.singletonList("a"));
        LzcDbHelper.saveSerializable(app, "list", list);
        list.add(new Object());
        try {
            LzcDbHelper.saveSerializable(app, "list", list);
            fail("saved");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(Collections.singletonList("a"), LzcDbHelper.getSerializable(app, "list", null));
    }
}
