package com.torveria.lzclib.Untils;

import org.json.JSONObject;

/**
 * Reads typed values out of a JSON object for Bean's field mapping.
 */
public class JsonUtils {

    /**
     * true when the key is missing or holds JSON null.
     */
    public static boolean isNull(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key);
    }

    /**
     * The value as an int (numbers and numeric text); 0 when it is not a number.
     */
    public static int getNumberFromJson(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key);
    }

    /**
     * true when the value's text equals trueValue.
     */
    public static boolean getBooleanFromJson(JSONObject jsonObject, String key, String trueValue) {
        return StringManagerUtil.equal(trueValue, jsonObject.optString(key));
    }

    /**
     * The value as a float (numbers and numeric text); 0 when it is not a number.
     */
    public static float getFloatFromJson(JSONObject jsonObject, String key) {
        return (float) jsonObject.optDouble(key, 0);
    }
}
