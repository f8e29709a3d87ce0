/*
 * Describes one charge entry by its id, type, title, image, prices, discount, count, info, status
 * and added time. resolveData lets the base class run first, then appends unit words to three
 * fields and builds the summary string leiji from them, so the getters return display text
 * afterwards. Fields that resolveData does not touch stay as plain strings.
 */
package com.ixnevan.youyoucar.Data;

public class ItemsMsg extends UUPayBean {
    private String charge_id;
    private String charge_type;
    private String charge_title;
    private String charge_img;
    private String charge_price;
    private String charge_discount;
    private String charge_sell_price;
    private String charge_num;
    private String charge_info;
    private String charge_status;
    private String time_add;
    /**
     * resolveData overwrites this with a summary, replacing any value stored through setLeiji.
     */
    private String leiji;
    private String charge_stage;
    private String charge_stage_price;

    @Override
    public Object resolveData(Object data) throws Exception {
        super.resolveData(data);
        // Each suffix is added by concatenation, so a null field becomes the text "null" followed
        // by the unit.
        charge_sell_price = charge_sell_price + "元";
        charge_stage = charge_stage + "期";
        charge_stage_price = charge_stage_price + "元";

        // Built after the suffixes above, so it reuses the already suffixed stage and stage price;
        // charge_price itself is left unchanged and gets 元 only inside this string. For stage
        // "12", stage price "100" and price "1200" the result is "12期 X 100元=1200元".
        leiji = charge_stage + " X " + charge_stage_price + "=" + charge_price + "元";
        return this;
    }

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public String getCharge_type() {
        return charge_type;
    }

    public void setCharge_type(String charge_type) {
        this.charge_type = charge_type;
    }

    public String getCharge_title() {
        return charge_title;
    }

    public void setCharge_title(String charge_title) {
        this.charge_title = charge_title;
    }

    public String getCharge_img() {
        return charge_img;
    }

    public void setCharge_img(String charge_img) {
        this.charge_img = charge_img;
    }

    public String getLeiji() {
        return leiji;
    }

    public void setLeiji(String leiji) {
        this.leiji = leiji;
    }

    public String getCharge_price() {
        return charge_price;
    }

    public void setCharge_price(String charge_price) {
        this.charge_price = charge_price;
    }

    public String getCharge_discount() {
        return charge_discount;
    }

    public void setCharge_discount(String charge_discount) {
        this.charge_discount = charge_discount;
    }

    public String getCharge_sell_price() {
        return charge_sell_price;
    }

    public void setCharge_sell_price(String charge_sell_price) {
        this.charge_sell_price = charge_sell_price;
    }

    public String getCharge_num() {
        return charge_num;
    }

    public void setCharge_num(String charge_num) {
        this.charge_num = charge_num;
    }

    public String getCharge_info() {
        return charge_info;
    }

    public void setCharge_info(String charge_info) {
        this.charge_info = charge_info;
    }

    public String getCharge_status() {
        return charge_status;
    }

    public void setCharge_status(String charge_status) {
        this.charge_status = charge_status;
    }

    public String getTime_add() {
        return time_add;
    }

    public void setTime_add(String time_add) {
        this.time_add = time_add;
    }
}
