package com.ixnevan.youyoucar.Helper;

import android.content.Context;

import com.ixnevan.youyoucar.Data.ApplicationData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests with the client secret and checks responses with the server secret of the key
 * exchange (HMAC-SHA256, lowercase hex).
 */
public class DataSecurityHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Signs the text params sorted by name as "k1=v1&k2=v2…" (raw values, files left out), without
     * any dataKey already there.
     */
    public static String signParams(Context context, RequestParams params) {
        TreeMap<String, String> sorted = new TreeMap<>(params.getUrlParams());
        sorted.remove("dataKey");
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (base.length() > 0) {
                base.append('&');
            }
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return hmac(base.toString(), ApplicationData.getSecretData().getClient_secret());
    }

    /**
     * A response's "sign" covers its status and time and the dataKey of the request it answers.
     */
    static boolean verifyResponse(JSONObject response, RequestParams request) {
        String text = response.optString("status") + response.optString("time") + request.getDataFromUrlParams("dataKey");
        return hmac(text, ApplicationData.getSecretData().getServer_secret()).equalsIgnoreCase(response.optString("sign"));
    }

    private static String hmac(String text, String key) {
        return StringManagerUtil.HmacSHA256(text.getBytes(UTF8), key.getBytes(UTF8)).toLowerCase();
    }
}
