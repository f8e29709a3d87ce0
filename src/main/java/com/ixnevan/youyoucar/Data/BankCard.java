/*
 * Carries the bank card step between the form and the request. Card number and reserved phone can
 * be read and written, the cardholder name can only be set, and vcode and the stored image url can
 * only be read.
 */
package com.ixnevan.youyoucar.Data;

import java.io.File;

/**
 * Bank card step of the credit application. bank_card_img is the local photo sent as a file;
 * bank_card_img_url is the stored one.
 */
public class BankCard extends UUPayBean {
    private String card_name;
    private String bank_card_number;
    private String bank_card_phone;
    private String vcode;
    private String bank_card_img_url;
    /**
     * Null until a photo is set through setBank_card_img; it is independent of bank_card_img_url,
     * and neither field changes the other.
     */
    private File bank_card_img;

    public String getBank_card_number() {
        return bank_card_number;
    }

    public void setBank_card_number(String bank_card_number) {
        this.bank_card_number = bank_card_number;
    }

    public String getBank_card_phone() {
        return bank_card_phone;
    }

    public void setBank_card_phone(String bank_card_phone) {
        this.bank_card_phone = bank_card_phone;
    }

    public String getVcode() {
        return vcode;
    }

    public String getBank_card_img_url() {
        return bank_card_img_url;
    }

    public File getBank_card_img() {
        return bank_card_img;
    }

    public void setBank_card_img(File bank_card_img) {
        this.bank_card_img = bank_card_img;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }
}
