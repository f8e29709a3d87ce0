/*
 * Checks that BothMap's reverse lookup, getByValue, follows every change to the map. Replacing a
 * value through put or putAll, removing a key and clearing must each drop the reverse entry for
 * the old value.
 */
package com.torveria.lzclib.Data;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BothMapTest {

    @Test
    public void valueLooksUpOnlyTheKeyThatHoldsItNow() {
        BothMap<String, String> map = new BothMap<>();
        map.put("a", "1");
        // A distinct String instance equal to "a" replaces the value, so "1" no longer leads back
        // to any key.
        map.put(new String("a"), "2");
        assertNull(map.getByValue("1"));

        map.put("b", "3");
        Map<String, String> changes = new HashMap<>();
        changes.put("a", "4");
        changes.put("b", "5");
        map.putAll(changes);
        // After putAll, the replaced values "2" and "3" are gone from the reverse side, and only
        // "5" maps back, to "b".
        assertNull(map.getByValue("2"));
        assertNull(map.getByValue("3"));
        assertEquals("b", map.getByValue("5"));

        map.remove("a");
        assertNull(map.getByValue("4"));
        map.clear();
        assertNull(map.getByValue("5"));
    }
}
