package com.torveria.lzclib.Untils;

import com.torveria.lzclib.Data.OkHttpInstance;
import com.torveria.lzclib.Helper.ProxyRequestBody;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Requests through the shared OkHttp client. Every call carries a tag, so all calls of one tag can
 * be cancelled together.
 */
public class HttpUtil {

    /**
     * POST of the params: a form body, or a multipart body when params hold files. Upload progress
     * goes to progress.
     */
    public static void post(String url, RequestParams params, Callback callback,
                            ProxyRequestBody.onUploadProgress progress, Object tag) {
        RequestBody body;
        if (params.getFileParams().isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File[]> entry : params.getFileParams().entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
                }
            }
            body = builder.build();
        }
        Request request = new Request.Builder().url(url).tag(tag)
                .post(new ProxyRequestBody(body, progress)).build();
        OkHttpInstance.getClient().newCall(request).enqueue(callback);
    }

    /**
     * GET with the params in the query string.
     */
    public static void get(String url, RequestParams params, Callback callback, Object tag) {
        Request request = new Request.Builder().url(formatUrl(params, url).toString()).tag(tag).get().build();
        OkHttpInstance.getClient().newCall(request).enqueue(callback);
    }

    /**
     * url followed by the URL-encoded text params; joined with '&' when url already has a query.
     */
    public static StringBuilder formatUrl(RequestParams params, String url) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder;
    }

    /**
     * Cancels the queued and running calls whose tag equals tag.
     */
    public static void cancelAllHttpRequest(Object tag) {
        OkHttpClient client = OkHttpInstance.getClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }
}
