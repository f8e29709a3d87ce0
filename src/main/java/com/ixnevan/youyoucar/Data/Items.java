/*
 * Describes one listed item with a title, block, image, checksum string, link, two prices and two
 * time strings. Beyond plain getters and setters, only resolveData does anything: it lets the base
 * class run first and then turns both prices into display text, so after parsing getPrice_now and
 * getPrice_original return formatted strings rather than raw numbers.
 */
package com.ixnevan.youyoucar.Data;

public class Items extends UUPayBean {

    private String home_id;
    private String home_title;
    private String home_block;
    private String home_img;
    private String home_md5;
    private String home_url;
    private String price_now;
    private String price_original;
    private String time_up;
    private String time_maturity;

    public String getHome_block() {
        return home_block;
    }

    @Override
    public Object resolveData(Object data) throws Exception {
        // Runs before the prefixing so the prefix applies to the values present after the base
        // step; its return value is ignored and this object is returned instead.
        super.resolveData(data);
        // The yuan sign is prepended by string concatenation: "25.00" becomes "￥25.00", and a null
        // price becomes "￥null".
        price_now= "￥"+price_now;
        price_original= "￥"+price_original;

        return this;
    }

    public void setHome_block(String home_block) {
        this.home_block = home_block;
    }

    public String getHome_id() {
        return home_id;
    }

    public void setHome_id(String home_id) {
        this.home_id = home_id;
    }

    public String getHome_img() {
        return home_img;
    }

    public void setHome_img(String home_img) {
        this.home_img = home_img;
    }

    public String getHome_md5() {
        return home_md5;
    }

    public void setHome_md5(String home_md5) {
        this.home_md5 = home_md5;
    }

    public String getHome_title() {
        return home_title;
    }

    public void setHome_title(String home_title) {
        this.home_title = home_title;
    }

    public String getHome_url() {
        return home_url;
    }

    public void setHome_url(String home_url) {
        this.home_url = home_url;
    }

    public String getPrice_now() {
        return price_now;
    }

    public void setPrice_now(String price_now) {
        this.price_now = price_now;
    }

    public String getPrice_original() {
        return price_original;
    }

    public void setPrice_original(String price_original) {
        this.price_original = price_original;
    }

    public String getTime_maturity() {
        return time_maturity;
    }

    public void setTime_maturity(String time_maturity) {
        this.time_maturity = time_maturity;
    }

    public String getTime_up() {
        return time_up;
    }

    public void setTime_up(String time_up) {
        this.time_up = time_up;
    }
}
