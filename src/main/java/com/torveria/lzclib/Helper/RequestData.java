/*
 * Converts a parsed response into a result when the data type is Bean.
 */
package com.torveria.lzclib.Helper;

public interface RequestData extends RequestDataBase {
    Object resolveData(Object json) throws Exception;
}
