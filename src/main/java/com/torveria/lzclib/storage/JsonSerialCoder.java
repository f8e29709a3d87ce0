/*
 * SerialObject that turns objects into JSON and back with one Gson instance, using the given Class
 * to rebuild each value.
 */
package com.torveria.lzclib.storage;

import com.google.gson.Gson;

public class JsonSerialCoder implements SerialObject{
    private Gson gson=new Gson();
    @Override
    public <T> String serial(T object) {
        return gson.toJson(object);
    }

    @Override
    public <T> T unSerial(String serialStr, Class<T> tClass) {
        return gson.fromJson(serialStr, tClass);
    }
}
