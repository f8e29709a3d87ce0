/*
 * Holds a WeChat pay order made by the server. It is requested with a single uuid param, and after
 * that it is only read, through one getter per field.
 */
package com.ixnevan.youyoucar.Data;

/**
 * A WeChat pay order made by the server; the fields are those of the WeChat PayReq.
 */
public class WeiXinOrder extends UUPayBean {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    @Override
    public String[] GetRequestParamsName(int type) {
        // Every type gives the same single name, so the request is keyed on uuid whatever type the
        // caller passes.
        return new String[]{"uuid"};
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
