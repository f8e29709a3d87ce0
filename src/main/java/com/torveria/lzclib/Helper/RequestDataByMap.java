/*
 * Adds a resolveDataByHashMap conversion of a parsed response to the parameter-filling contract.
 */
package com.torveria.lzclib.Helper;

/**
 * 获取数据类
 */
public interface RequestDataByMap extends RequestDataBase {
    Object resolveDataByHashMap(Object json) throws Exception;
}
