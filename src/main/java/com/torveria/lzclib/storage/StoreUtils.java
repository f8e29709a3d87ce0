/*
 * Returns Class.toString labels, such as "class java.lang.String", from an instance or a class.
 */
package com.torveria.lzclib.storage;

public class StoreUtils {
    public static <T> String getClassType(T entity){
        return entity.getClass().toString();
    }
    public static <T> String getClassType(Class<T> tClass){
        return tClass.toString();
    }
}
