/*
 * Runs one HTTP request and turns its response into a typed result. StartGetData builds the
 * RequestParams from requestData.SetParams and the subclass's putCommentParams, then posts or gets
 * through HttpUtil. On success the subclass's resolveJsonComment parses the body, JSON nulls are
 * replaced by empty strings, and requestData converts the data according to dateType before it
 * reaches onResolveDataFinish. Each failure shows a toast, dismisses the dialog, logs through
 * LogManager and calls onFail, with null for local errors or a prefixed message for HTTP and
 * network errors. The context is cleared once a result or failure is reported.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;
import android.util.Log;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Log.LogManager;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.HttpUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据类
 */
public abstract class ResolveDataSingle<B> {
    /**
     * None passes the parsed object through unconverted; Bean uses RequestData.resolveData and
     * List uses RequestDataByList.resolveDataByList.
     */
    public static final int Date_Type_None = -1;
    public static final int Date_Type_Bean = 0;
    public static final int Date_Type_List = 1;
    public static final int Request_By_Post = 0;
    public static final int Request_By_Get = 1;
    /**
     * These five values index Errors and choose which message is shown and logged.
     */
    private static final int DataError_request = 0;
    private static final int DataError_http = 1;
    private static final int DataError_format = 2;
    private static final int DataError_net = 3;
    private static final int DataError_page = 4;
    /**
     * Static and shared by every instance; it is filled from string resources on the first
     * construction and never refreshed afterwards.
     */
    private static final String[] Errors = new String[5];
    /**
     * Prefix for HTTP failure messages passed to onFail, which lets CheckHttpError and
     * GetRealError tell those failures apart.
     */
    private static final String HTTP_ERROR = "HTTP_ERROR";
    private static final String EXCEPTION_ERROR = "EXCEPTION_ERROR";
    protected Context context;
    protected onResolveDataFinish<B> onResolveDataFinish;
    /**
     * With the default Bean type, requestData must implement RequestData, or the cast in
     * callbackData throws ClassCastException.
     */
    protected int dateType = Date_Type_Bean;
    protected int requestFlag = 0;
    protected int requestType = Request_By_Post;
    protected Object TAG;
    protected String requestHTTP;
    protected RequestParams requestParams;
    protected Bean requestData;
    /**
     * Set by putParams; when present, it takes priority over the strings passed to StartGetData.
     */
    private String[] params;

    ResolveDataSingle() {
    }

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param requestData 需要传参model
     */
    public ResolveDataSingle(Context context, Bean requestData) {
        this.context = context;
        this.requestData = requestData;
        initError();
    }

    /**
     * Creates the model by reflection, which needs an accessible no-arg constructor. On failure
     * requestData stays null, so SetParams is skipped and the parsed data is returned unconverted.
     */
    public ResolveDataSingle(Context context, Class classz) {
        this.context = context;
        try {
            this.requestData = (Bean) classz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        initError();
    }

    private void initError() {
        // Only the first slot is checked, because all five are filled together.
        if (Errors[0] == null) {
            Errors[DataError_request] = context.getString(R.string.data_error_request);
            Errors[DataError_http] = context.getString(R.string.data_error_http);
            Errors[DataError_format] = context.getString(R.string.data_error_format);
            Errors[DataError_net] = context.getString(R.string.data_error_net);
            Errors[DataError_page] = context.getString(R.string.data_error_page);
        }
    }

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param requestData 需要传参model
     */
    public ResolveDataSingle(Context context, Bean requestData, RequestParams requestParams) {
        this(context, requestData);
        this.requestParams = requestParams;
    }

    public ResolveDataSingle(Context context, Class classz, RequestParams requestParams) {
        this(context, classz);
        this.requestParams = requestParams;
    }

    /**
     * 开始获取数据
     *
     * @param strings 需要传的额外参数，可不传
     */
    public void StartGetData(String... strings) {
        // With no RequestParams supplied, an empty one is created and kept for later calls.
        if (requestParams == null) {
            requestParams = new RequestParams();
        }
        try {
            if (requestData == null) {
                putCommentParams(requestParams);
            } else {
                // For example, putParams("a") followed by StartGetData("b") passes ["a"] to
                // SetParams. putCommentParams always runs after SetParams on the object it
                // returns.
                putCommentParams(requestData.SetParams(requestParams, requestFlag, params != null ? params : strings));
            }
            RequestData(requestParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from SetParams, putCommentParams or starting the request is reported
            // as a request error, with onFail(null).
            LogManager.getInstance().writeNetError(Errors[DataError_request], requestParams, getHTTP(context), null, e);
            requestDataFail(Errors[DataError_request]);
        }
    }

    /**
     * 检测是否为网络错误
     *
     * @param error 错误信息
     * @return true:网络, false:其他
     */
    public static boolean CheckHttpError(String error) {
        return error != null && error.contains(HTTP_ERROR);
    }

    /**
     * 检测是否为异常错误
     *
     * @param error 错误信息
     * @return true:异常, false:其他
     */
    public static boolean CheckExceptionError(String error) {
        return error != null && error.contains(EXCEPTION_ERROR);
    }

    /**
     * 获取网络错误实际的错误
     *
     * @param error error参数
     * @return 错误信息
     */
    public static String GetRealError(String error) {
        // For example, "HTTP_ERROR:timeout" gives "timeout", and a message with neither prefix
        // gives "".
        if (CheckHttpError(error)) {
            return error.replace(HTTP_ERROR + ":", "");
        } else {
            if (CheckExceptionError(error)) {
                return error.replace(EXCEPTION_ERROR + ":", "");
            }
            return "";
        }
    }

    /**
     * 请求
     */
    private void RequestData(final RequestParams params) {
        HandlerCallBack httpCallBack = new HandlerCallBack(context) {
            @Override
            public void onSuccess(String json) {
                // Progress is reported as 100 before parsing, so a listener sees completion even
                // if parsing then fails.
                onUploadProgress(100);
                Log.i("date_print", "data" + json);
                Object jsonObject;
                try {
                    jsonObject = resolveJsonComment(json);
                    if (jsonObject == null) {
                        // A null from resolveJsonComment ends handling here: neither resolveFinish
                        // nor onFail is called and the context is kept.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.getInstance().writeNetError(Errors[DataError_format], ResolveDataSingle.this.requestParams, getHTTP(ResolveDataSingle.this.context), json, e);
                    requestDataFail(Errors[DataError_format]);
                    return;
                }
                callbackData(jsonObject);
            }

            @Override
            public void onUploadProgress(int progress) {
                if (onResolveDataFinish != null) {
                    onResolveDataFinish.onUpLoadProgress(progress);
                }
            }


            @Override
            public void onHttpFail(String error) {
                Log.e("request", error + "\n" + params.toString());
                LogManager.getInstance().writeNetError(Errors[DataError_http], ResolveDataSingle.this.requestParams, getHTTP(ResolveDataSingle.this.context), error, null);
                // onFail gets "HTTP_ERROR:" plus the message, while the toast shows the fixed HTTP
                // error text.
                requestDataFail(Errors[DataError_http], HTTP_ERROR + ":" + error);
            }

            @Override
            public void onExceptionFail(String error) {
                Log.e(EXCEPTION_ERROR, error + "\n" + params.toString());
                LogManager.getInstance().writeNetError(Errors[DataError_net], ResolveDataSingle.this.requestParams, getHTTP(ResolveDataSingle.this.context), error, null);
                // Network exceptions show the net error text, and the message passed to onFail
                // carries the EXCEPTION_ERROR prefix.
                requestDataFail(Errors[DataError_net], EXCEPTION_ERROR + ":" + error);
            }
        };

        if (TAG == null) {
            // The default tag combines the context's package, class and hash code, so every
            // request from the same context shares it.
            TAG = context.getPackageName() + context.getClass().getName() + context.hashCode();
        }
        if (requestHTTP == null) {
            // getHTTP is asked only when no URL was set through setRequestHTTP or Builder.setHTTP.
            requestHTTP = getHTTP(context);
        }
        printParams(params);
        // Any requestType other than Request_By_Post sends a GET, and only POST passes an
        // upload-progress listener.
        if (requestType == Request_By_Post) {
            HttpUtil.post(requestHTTP, params, httpCallBack, httpCallBack.getOnUploadProgress(), TAG);
        } else {
            HttpUtil.get(requestHTTP, params, httpCallBack, TAG);
        }
    }

    /**
     * 打印http加参数
     *
     * @param params params
     */
    private void printParams(RequestParams params) {
        if (params != null)
            Log.i("date_print", "request" + params.toString() + "\n" + requestHTTP);
    }

    /**
     * 错误回调
     *
     * @param error 错误信息
     */
    protected void requestDataFail(String error) {
        DialogUtil.ShowToast(context, "错误信息:" + error);
        DialogUtil.dismissDialog();
        if (onResolveDataFinish != null) {
            // Local failures pass null, so CheckHttpError and CheckExceptionError both return
            // false for them.
            onResolveDataFinish.onFail(null);
        }
        // The context is cleared after reporting, so a later toast or getHTTP call on this
        // instance receives null.
        context = null;
    }

    /**
     * 错误回调
     *
     * @param error 错误信息
     */
    protected void requestDataFail(String error, String data) {
        DialogUtil.ShowToast(context, "错误信息:" + error);
        DialogUtil.dismissDialog();
        if (onResolveDataFinish != null) {
            onResolveDataFinish.onFail(data);
        }
        context = null;
    }

    /**
     * 回调数据
     *
     * @param data 数据
     */
    private void callbackData(Object data) {
        // JSON nulls are rewritten in place before conversion, so resolvers see "" instead of
        // JSONObject.NULL.
        removeEmptyValue(data);
        if (data == null) {
            data = "";
        }
        if (onResolveDataFinish != null) {
            B result = null;
            if (dateType == Date_Type_None || requestData == null) {
                // The cast is unchecked: B has to match the type resolveJsonComment returned, or
                // the error only shows up in the listener.
                result = (B) data;
            } else {
                //返回数据
                if (dateType == Date_Type_Bean) {
                    RequestData resolver = (RequestData) requestData;
                    try {
                        result = (B) resolver.resolveData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogManager.getInstance().writeNetError(Errors[DataError_format], requestParams, getHTTP(context), null, e);
                    }
                    // A resolver that returns null is treated the same as one that throws: a
                    // format error and onFail(null).
                    if (result == null) {
                        requestDataFail(Errors[DataError_format]);
                        return;
                    }
                } else if (dateType == Date_Type_List) {
                    RequestDataByList resolver = (RequestDataByList) requestData;
                    try {
                        result = (B) resolver.resolveDataByList(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogManager.getInstance().writeNetError(Errors[DataError_format], requestParams, getHTTP(context), null, e);
                    }
                    if (result == null) {
                        requestDataFail(Errors[DataError_format]);
                        return;
                    }
                } else {
                    // An unknown dateType, such as 5, is reported as a request error without
                    // calling any resolver.
                    requestDataFail(Errors[DataError_request]);
                    return;
                }
            }

            try {
                // An exception thrown from the listener's own resolveFinish is reported as a page
                // error, so onFail then runs after resolveFinish already has.
                onResolveDataFinish.resolveFinish(result);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.getInstance().writeNetError(Errors[DataError_page], requestParams, getHTTP(context), data.toString(), e);
                requestDataFail(Errors[DataError_page]);
            }
            // The context is cleared here only when a listener exists; with no listener, none of
            // this block runs.
            context = null;
        }
    }

    private void removeEmptyValue(Object jsonObject) {
        // An empty string, which callbackData uses for missing data, is left alone.
        if (jsonObject != null && !jsonObject.equals("")) {
            if (jsonObject instanceof JSONArray) {
                removeJsonArrayEmpty((JSONArray) jsonObject);
            } else if (jsonObject instanceof JSONObject) {
                removeJsonEmpty((JSONObject) jsonObject);
            }
        }
    }

    private void removeJsonEmpty(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONObject) {
                        removeJsonEmpty((JSONObject) value);
                    } else if (value instanceof JSONArray) {
                        removeJsonArrayEmpty((JSONArray) value);
                    } else {
                        // Only null leaves are replaced; nested objects and arrays are cleaned
                        // recursively, so {"a":null,"b":{"c":null}} becomes {"a":"","b":{"c":""}}.
                        if (jsonObject.isNull(key)) {
                            jsonObject.put(key, "");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void removeJsonArrayEmpty(JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                // The scan stops at the first element that is neither an object nor an array, so
                // in [{"a":null},1,{"b":null}] only the first object is cleaned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object data = jsonArray.get(i);
                    if (data instanceof JSONArray) {
                        removeJsonArrayEmpty((JSONArray) data);
                    } else {
                        if (data instanceof JSONObject)
                            removeJsonEmpty((JSONObject) data);
                        else
                            return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gives the default request URL; it is also called to label every logged error.
     */
    protected abstract String getHTTP(Context context);

    /**
     * Runs after SetParams on every request and adds the parameters shared by all requests; an
     * exception here becomes a request error.
     */
    protected abstract void putCommentParams(RequestParams params) throws Exception;

    /**
     * Turns the raw body into the object passed to conversion; returning null stops with no
     * callback, and throwing reports a format error.
     */
    protected abstract Object resolveJsonComment(String json) throws Exception;

    /**
     * 添加参数
     */
    public void putParams(String... strings) {
        // The strings are stored without a copy and used by every later StartGetData call on this
        // instance.
        this.params = strings;
    }

    public onResolveDataFinish<B> getOnResolveDataFinish() {
        return onResolveDataFinish;
    }

    public void setOnResolveDataFinish(onResolveDataFinish<B> onResolveDataFinish) {
        this.onResolveDataFinish = onResolveDataFinish;
    }

    public Object getTAG() {
        return TAG;
    }

    public void setTAG(Object TAG) {
        this.TAG = TAG;
    }

    public int getDateType() {
        return dateType;
    }

    //实际数据类型
    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getRequestHTTP() {
        return requestHTTP;
    }

    public void setRequestHTTP(String requestHTTP) {
        this.requestHTTP = requestHTTP;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public int getRequestFlag() {
        return requestFlag;
    }

    /**
     * 由requestData的SetParams方法来进行判断的参数
     */
    public void setRequestFlag(int requestFlag) {
        this.requestFlag = requestFlag;
    }

    /**
     * Each setter writes straight into the wrapped instance, and build returns that same instance.
     */
    public static class Builder<T> {

        private ResolveDataSingle<T> resolveDataSingle;

        public Builder(ResolveDataSingle<T> resolveDataSingle) {
            this.resolveDataSingle = resolveDataSingle;
        }

        public Builder setParams(String... strings) {
            resolveDataSingle.putParams(strings);
            return this;
        }

        public Builder setRequestParams(RequestParams params) {
            resolveDataSingle.setRequestParams(params);
            return this;
        }

        public Builder setDateType(int type) {
            resolveDataSingle.setDateType(type);
            return this;
        }

        public Builder setRequestFlag(int flag) {
            resolveDataSingle.setRequestFlag(flag);
            return this;
        }

        public Builder setHTTP(String http) {
            resolveDataSingle.setRequestHTTP(http);
            return this;
        }

        public Builder setPost() {
            resolveDataSingle.setRequestType(Request_By_Post);
            return this;
        }

        public Builder setGet() {
            resolveDataSingle.setRequestType(Request_By_Get);
            return this;
        }

        public Builder setTag(String tag) {
            resolveDataSingle.setTAG(tag);
            return this;
        }

        public ResolveDataSingle<T> build() {
            return resolveDataSingle;
        }
    }
}
