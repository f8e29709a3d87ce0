package com.ixnevan.youyoucar.Data;

/**
 * A credit mode or a fixed top-up amount: mode_value is the amount shown on its tab.
 */
public class CardMode extends UUPayBean {
    private String mode_id;
    private String mode_value;

    public CardMode() {
    }

    public CardMode(String mode_value) {
        this.mode_value = mode_value;
    }

    public String getMode_id() {
        return mode_id;
    }

    public String getMode_value() {
        return mode_value;
    }
}
