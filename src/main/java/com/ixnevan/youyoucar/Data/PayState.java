/*
 * Gathers status strings for base details, identity, driver, bank card, applybn, bt, agent and
 * mode, plus a bulletin text and a list of PayProgress audit records. Apart from bulletin, every
 * field has a plain getter and setter. The class only stores what it is given and draws no
 * conclusions from the values.
 */
package com.ixnevan.youyoucar.Data;

import java.util.List;

public class PayState extends UUPayBean {

    private String base_status;
    private String id_status;
    private String driver_status;
    private String bank_card_status;
    private String applybn_status;
    private String bt_status;
    /**
     * Has a getter but no setter in this class, unlike the other fields.
     */
    private String bulletin;

    private String agent_status;

    private String mode_status;
    /**
     * Despite the status suffix, this is a list of PayProgress records rather than a string; the
     * setter stores the given list reference and the getter returns that same reference.
     */
    private List<PayProgress> audit_status;

    public String getApplybn_status() {
        return applybn_status;
    }

    public void setApplybn_status(String applybn_status) {
        this.applybn_status = applybn_status;
    }

    public String getId_status() {
        return id_status;
    }

    public void setId_status(String id_status) {
        this.id_status = id_status;
    }

    public String getDriver_status() {
        return driver_status;
    }

    public void setDriver_status(String driver_status) {
        this.driver_status = driver_status;
    }

    public String getBank_card_status() {
        return bank_card_status;
    }

    public void setBank_card_status(String bank_card_status) {
        this.bank_card_status = bank_card_status;
    }

    public String getBase_status() {
        return base_status;
    }

    public void setBase_status(String base_status) {
        this.base_status = base_status;
    }

    public List<PayProgress> getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(List<PayProgress> audit_status) {
        this.audit_status = audit_status;
    }


    public String getAgent_status() {
        return agent_status;
    }

    public void setAgent_status(String agent_status) {
        this.agent_status = agent_status;
    }

    public String getMode_status() {
        return mode_status;
    }

    public void setMode_status(String mode_status) {
        this.mode_status = mode_status;
    }

    public String getBt_status() {
        return bt_status;
    }

    public void setBt_status(String bt_status) {
        this.bt_status = bt_status;
    }

    public String getBulletin() {
        return bulletin;
    }
}
