/*
 * Round-trips a Bean subclass through its two conversions. resolveData fills Car's fields from a
 * JSONObject, and BeanToRequestParams turns the fields back into URL parameters plus file
 * parameters. The LzcBean annotations change each direction differently, and the assertions show
 * the effect of each one.
 */
package com.torveria.lzclib.Data;

import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeanTest {
    public static class Car extends Bean {
        String name;
        int seats;
        /**
         * The JSON string "Y" is read as true, but the request parameter is written as "true", not
         * "Y".
         */
        @LzcBean(trueValue = "Y")
        boolean electric;
        /**
         * The JSON value "x" is not read, so the field keeps "kept", yet it is still sent as a
         * request parameter.
         */
        @LzcBean(isIgnore = true)
        String owner = "kept";
        /**
         * Read from JSON as "n" but left out of the request parameters.
         */
        @LzcBean(isRequestIgnore = true)
        String note;
        /**
         * Missing from the JSON, so it stays null and produces no URL parameter.
         */
        String plate;
        /**
         * A File field goes to the file parameters under its field name, as a one-element array.
         */
        File photo;
    }

    @Test
    public void jsonToBeanAndBackToParams() throws Exception {
        Car car = (Car) new Car().resolveData(new JSONObject(
                "{\"name\":\"Vela\",\"seats\":5,\"electric\":\"Y\",\"owner\":\"x\",\"note\":\"n\"}"));
        assertEquals("Vela", car.name);
        assertEquals(5, car.seats);
        assertTrue(car.electric);
        assertEquals("kept", car.owner);
        assertEquals("n", car.note);

        // A real temporary file is set only after parsing, since the JSON has no photo.
        car.photo = File.createTempFile("car", ".jpg");
        RequestParams params = car.BeanToRequestParams();
        assertEquals("Vela", params.getDataFromUrlParams("name"));
        assertEquals("5", params.getDataFromUrlParams("seats"));
        assertEquals("true", params.getDataFromUrlParams("electric"));
        assertEquals("kept", params.getDataFromUrlParams("owner"));
        assertNull(params.getDataFromUrlParams("note"));
        assertNull(params.getDataFromUrlParams("plate"));
        assertArrayEquals(new File[]{car.photo}, params.getFileParams().get("photo"));
    }
}
