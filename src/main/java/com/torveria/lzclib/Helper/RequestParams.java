/*
 * Holds request parameters in two insertion-ordered maps, one for text values and one for file
 * arrays, that HttpUtil reads back through the getters to build a form, multipart or query-string
 * request. toString joins both maps into key=value pairs for display.
 */
package com.torveria.lzclib.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP parameters: text values and files, in the order they were put. Null values are not sent.
 */
public class RequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, File[]> fileParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        // A null key or value is dropped without notice; putting an existing key again replaces
        // its value but keeps its first position.
        if (key != null && value != null)
            urlParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        put(key, new File[]{file});
    }

    public void put(String key, File[] files) throws FileNotFoundException {
        // All files are checked before anything is stored, so one missing file leaves the map
        // unchanged.
        for (File file : files) {
            if (file == null || !file.exists())
                throw new FileNotFoundException(String.valueOf(file));
        }
        fileParams.put(key, files);
    }

    /**
     * 合并另一组参数
     */
    public void put(RequestParams params) {
        // Same keys from params overwrite ones here, and their file arrays are shared rather than
        // copied.
        urlParams.putAll(params.urlParams);
        fileParams.putAll(params.fileParams);
    }

    public String getDataFromUrlParams(String key) {
        return urlParams.get(key);
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, File[]> getFileParams() {
        return fileParams;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Values are not URL-encoded; e.g. a=1, b=2 and file /x.png under img give
        // a=1&b=2&img=FILE:/x.png.
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, File[]> entry : fileParams.entrySet()) {
            for (File file : entry.getValue()) {
                if (builder.length() > 0)
                    builder.append('&');
                builder.append(entry.getKey()).append("=FILE:").append(file.getPath());
            }
        }
        return builder.toString();
    }
}
