/*
 * Converts a parsed response into a result when the data type is List.
 */
package com.torveria.lzclib.Helper;

/**
 * 获取数据类
 */
public interface RequestDataByList extends RequestDataBase {
    Object resolveDataByList(Object json) throws Exception;
}
