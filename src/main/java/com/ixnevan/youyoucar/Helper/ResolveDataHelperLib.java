package com.ixnevan.youyoucar.Helper;

import android.content.Context;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.ixnevan.youyoucar.Data.SecretData;
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ResolveDataSingle;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

/**
 * Calls the /api server: POST {request url}/api/{mpKey}. Signed calls carry the token and its
 * dataKey, and their answers are checked against "sign". Answers come as
 * {"status":1,"msg":"","time":"…","data":…,"sign":"…"}; any other status fails with msg.
 */
public class ResolveDataHelperLib<B> extends ResolveDataSingle<B> {
    private boolean needSignAndVerify = true;

    public ResolveDataHelperLib(Context context, Bean requestData) {
        super(context, requestData);
    }

    public ResolveDataHelperLib(Context context, Bean requestData, RequestParams requestParams) {
        super(context, requestData, requestParams);
    }

    /**
     * Only the key exchange and the token check go unsigned: they run before a secret exists.
     */
    public void setNeedSignAndVerify(boolean needSignAndVerify) {
        this.needSignAndVerify = needSignAndVerify;
    }

    /**
     * Cancels the requests a context started under the default tag.
     */
    public static void cancelAllRequest(Context context) {
        HttpUtil.cancelAllHttpRequest(StringManagerUtil.getContextTag(context));
    }

    @Override
    protected String getHTTP(Context context) {
        String route = requestParams.getDataFromUrlParams("mpKey");
        return ApplicationData.getRequestUrl() + "/api" + (route == null ? "" : "/" + route);
    }

    @Override
    protected void putCommentParams(RequestParams params) throws Exception {
        if (needSignAndVerify) {
            SecretData secretData = ApplicationData.getSecretData();
            // The token is put first, so the signature covers it.
            params.put("token", secretData.getToken());
            params.put("dataKey", DataSecurityHelper.signParams(context, params));
        }
    }

    @Override
    protected Object resolveJsonComment(String json) throws Exception {
        JSONObject response = new JSONObject(json);
        if (response.optInt("status", 0) != 1) {
            requestDataFail(response.optString("msg"));
            return null;
        }
        if (needSignAndVerify && !DataSecurityHelper.verifyResponse(response, requestParams)) {
            requestDataFail("签名校验失败");
            return null;
        }
        Object data = response.opt("data");
        return data == null || data == JSONObject.NULL ? "" : data;
    }
}
