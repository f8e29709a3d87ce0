/*
 * Turns objects into strings and back into objects of a given class.
 */
package com.torveria.lzclib.storage;

public interface SerialObject {
    <T> String serial(T object);

    <T> T unSerial(String serialStr, Class<T> tClass);
}
