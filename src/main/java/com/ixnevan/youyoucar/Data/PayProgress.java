/*
 * Holds one audit record as three strings: an id, a status and content text. PayState keeps a list
 * of these in its audit_status field, and this class has only plain getters and setters.
 */
package com.ixnevan.youyoucar.Data;

public class PayProgress extends UUPayBean {

    private String audit_id;
    private String audit_status;
    private String audit_content;

    public String getAudit_id() {
        return audit_id;
    }

    public void setAudit_id(String audit_id) {
        this.audit_id = audit_id;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public String getAudit_content() {
        return audit_content;
    }

    public void setAudit_content(String audit_content) {
        this.audit_content = audit_content;
    }
}
