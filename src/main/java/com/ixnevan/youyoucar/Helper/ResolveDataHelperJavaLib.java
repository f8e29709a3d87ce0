package com.ixnevan.youyoucar.Helper;

import android.content.Context;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

/**
 * Calls the /japi server: POST {request url}{path}, unsigned (callers put the token where it is
 * needed), with the same answer envelope as ResolveDataHelperLib.
 */
public class ResolveDataHelperJavaLib extends ResolveDataHelperLib<Object> {

    public ResolveDataHelperJavaLib(Context context, Bean requestData, RequestParams requestParams) {
        super(context, requestData, requestParams);
        setNeedSignAndVerify(false);
    }

    @Override
    protected String getHTTP(Context context) {
        return ApplicationData.getRequestUrl() + requestParams.getDataFromUrlParams("mpKey");
    }
}
