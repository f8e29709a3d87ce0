/*
 * Lets a request model fill in request parameters, chosen by flag, before sending.
 */
package com.torveria.lzclib.Helper;

public interface RequestDataBase {

    /**
     * 注入参数
     *
     * @param flag 请求flag
     */
    RequestParams SetParams(RequestParams params, int flag, String... strings) throws Exception;
}
