package com.ixnevan.youyoucar.Helper;

import android.content.Context;

import com.torveria.lzclib.Helper.RequestParams;

/**
 * Builds the params of a server call. The route travels inside them as "mpKey": "type/method" for
 * the /api calls (type "user" when only a method is set) or the path for the /japi calls. Every
 * build also carries "_t", the time in unix seconds.
 */
public class ParamsBuilder {
    private String methodType = "user";
    private String method;
    private String path;
    private String version;

    public ParamsBuilder(Context context) {
    }

    public ParamsBuilder setMethodType(String methodType) {
        this.methodType = methodType;
        return this;
    }

    public ParamsBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    public ParamsBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public ParamsBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public RequestParams build() {
        RequestParams params = new RequestParams();
        if (path != null) {
            params.put("mpKey", path);
        } else if (method != null) {
            params.put("mpKey", methodType + "/" + method);
        }
        params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("apiVersion", version);
        return params;
    }
}
