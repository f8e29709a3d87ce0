/*
 * Holds the signed-in user's profile as a UUPayBean. Per request type, GetRequestParamsName tells
 * the request layer which parameter names to send.
 */
package com.ixnevan.youyoucar.Data;

/**
 * The signed-in user. Kept and saved by ApplicationData.
 */
public class User extends UUPayBean {
    /**
     * user_phone, true_name and the two ucard fields have setters and can be changed locally;
     * id_name, headimgurl and nickname are only read here.
     */
    private String user_phone;
    private String true_name;
    private String id_name;
    private String ucard_sy;
    private String ucard_sh;
    private String headimgurl;
    private String nickname;

    /**
     * 0: getinfo, 1: wx_login, 3: inner_login, 4: vcode_login.
     */
    @Override
    public String[] GetRequestParamsName(int type) {
        // Type 2, like any number not listed, falls to default and returns null. Type 4 returns
        // two names, phone then vcode, in that order.
        switch (type) {
            case 0:
                return new String[]{"token"};
            case 1:
                return new String[]{"code"};
            case 3:
                return new String[]{"user_id"};
            case 4:
                return new String[]{"phone", "vcode"};
            default:
                return null;
        }
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getId_name() {
        return id_name;
    }

    public String getUcard_sy() {
        return ucard_sy;
    }

    public void setUcard_sy(String ucard_sy) {
        this.ucard_sy = ucard_sy;
    }

    public String getUcard_sh() {
        return ucard_sh;
    }

    public void setUcard_sh(String ucard_sh) {
        this.ucard_sh = ucard_sh;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }
}
