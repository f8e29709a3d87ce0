/*
 * Holds card type, card number, holder name, amount and bound phone as strings, plus a uuid, with
 * plain getters and setters.
 */
package com.ixnevan.youyoucar.Data;

public class PayOilConfirmMsg extends UUPayBean {
    private String card_type;
    private String card_number;
    private String card_user_name;
    private String card_money;
    private String user_bind_phone;
    /**
     * Neither constructor sets this field; it stays null until setUuid is called.
     */
    private String uuid;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public PayOilConfirmMsg() {
    }

    /**
     * Sets five fields in one call in parameter order; all five are strings, so swapped arguments
     * still compile and land in the wrong fields.
     */
    public PayOilConfirmMsg(String card_type, String card_number, String card_user_name, String card_money, String user_bind_phone) {
        this.card_type = card_type;
        this.card_number = card_number;
        this.card_user_name = card_user_name;
        this.card_money = card_money;
        this.user_bind_phone = user_bind_phone;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCard_user_name() {
        return card_user_name;
    }

    public void setCard_user_name(String card_user_name) {
        this.card_user_name = card_user_name;
    }

    public String getCard_money() {
        return card_money;
    }

    public void setCard_money(String card_money) {
        this.card_money = card_money;
    }

    public String getUser_bind_phone() {
        return user_bind_phone;
    }

    public void setUser_bind_phone(String user_bind_phone) {
        this.user_bind_phone = user_bind_phone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
