/*
 * Describes one payment type with an id and name, three discount rates and three prices for the
 * wx, ali and bn channels, and a message. resolveData lets the base class run first and then
 * rewrites the rates and prices in place as display text. The same getters therefore return raw
 * values before parsing and formatted text after it.
 */
package com.ixnevan.youyoucar.Data;

public class Payment extends UUPayBean {
    private String type_id;
    private String type_name;
    private String wx_pay;
    private String ali_pay;
    private String bn_pay;
    private String wx_price;
    private String ali_price;
    private String bn_price;
    private String pay_msg;

    /**
     * Each rate string is parsed as a float. -1 becomes null, 1 becomes "", and any other value is
     * multiplied by 10 and given "折": "0.5" gives "5.0折". A missing or non-numeric rate makes
     * this return null, before any price is formatted.
     */
    @Override
    public Object resolveData(Object data) throws Exception {
        super.resolveData(data);
        // All three rates are parsed into floats first, so each one is checked before any field is
        // changed.
        float wx, al, bn;
        try {
            wx = Float.valueOf(wx_pay);
            al = Float.valueOf(ali_pay);
            bn = Float.valueOf(bn_pay);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            // Returning null here leaves every rate and price field holding its unconverted
            // string.
            return null;
        }
        // The -1 and 1 checks are exact float comparisons, so "1", "1.0" and "1.00" all take the
        // same branch.
        if (wx == -1f) wx_pay = null;
        else if (wx == 1f) wx_pay = "";
        else wx_pay = wx * 10 + "折";

        if (al == -1f) ali_pay = null;
        else if (al == 1f) ali_pay = "";
        else ali_pay = al * 10 + "折";


        if (bn == -1f) bn_pay = null;
        else if (bn == 1f) bn_pay = "";
        else bn_pay = bn * 10 + "折";

        // Prices get both a leading ￥ and a trailing 元, so "30" becomes "￥30元"; a null price
        // becomes "￥null元".
        wx_price = "￥" + wx_price + "元";
        ali_price = "￥" + ali_price + "元";
        bn_price = "￥" + bn_price + "元";

        return this;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getWx_pay() {
        return wx_pay;
    }

    public void setWx_pay(String wx_pay) {
        this.wx_pay = wx_pay;
    }

    public String getAli_pay() {
        return ali_pay;
    }

    public void setAli_pay(String ali_pay) {
        this.ali_pay = ali_pay;
    }

    public String getBn_pay() {
        return bn_pay;
    }

    public void setBn_pay(String bn_pay) {
        this.bn_pay = bn_pay;
    }

    public String getWx_price() {
        return wx_price;
    }

    public void setWx_price(String wx_price) {
        this.wx_price = wx_price;
    }

    public String getAli_price() {
        return ali_price;
    }

    public void setAli_price(String ali_price) {
        this.ali_price = ali_price;
    }

    public String getBn_price() {
        return bn_price;
    }

    public void setBn_price(String bn_price) {
        this.bn_price = bn_price;
    }

    public String getPay_msg() {
        return pay_msg;
    }
}
