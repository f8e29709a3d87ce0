/*
 * Instalment-credit summary bean: after the shared parsing, the money fields are wrapped with a ￥
 * prefix and 元 suffix for display, while the repayment date and application status keep their
 * parsed values. The status is reachable through both getStatus/setStatus and the applybn_status
 * accessors, which share one field.
 */
package com.ixnevan.youyoucar.Data;

public class WhitPayData extends UUPayBean {
	
	private String credit_money;//分期金额
	private String credit_blance;//分期余额
	private String reckoning;//使用分期
	private String repayment_date;//本地期待还款日
	private String applybn_status;//申请状态
	private String accrual;//剩余还款本金
	private String service_charge;//剩余手续费
	private String total;//剩余总额
    @Override
    public Object resolveData(Object data) throws Exception {
        // Runs after the parent call so the wrapping applies to the parsed values; calling
        // resolveData again on the same object would wrap them a second time.
        super.resolveData(data);
        // Concatenation and String.format give the same result here: "500" becomes "￥500元", and a
        // null field becomes "￥null元".
        credit_blance="￥"+credit_blance+"元";
        credit_money="￥"+credit_money+"元";
        reckoning=String.format("￥%s元",reckoning);
        total=String.format("￥%s元",total);
        accrual=String.format("￥%s元",accrual);
        service_charge=String.format("￥%s元",service_charge);
        return this;
    }
	public String getStatus() {
		return applybn_status;
	}

	public void setStatus(String status) {
		this.applybn_status = status;
	}

	public String getCredit_money() {
		return credit_money;
	}
	public void setCredit_money(String credit_money) {
		this.credit_money = credit_money;
	}
	public String getCredit_blance() {
		return credit_blance;
	}
	public void setCredit_blance(String credit_blance) {
		this.credit_blance = credit_blance;
	}
	public String getReckoning() {
		return reckoning;
	}
	public void setReckoning(String reckoning) {
		this.reckoning = reckoning;
	}
	public String getRepayment_date() {
		return repayment_date;
	}
	public void setRepayment_date(String repayment_date) {
		this.repayment_date = repayment_date;
	}
	public String getApplybn_status() {
		return applybn_status;
	}
	public void setApplybn_status(String applybn_status) {
		this.applybn_status = applybn_status;
	}
	public String getAccrual() {
		return accrual;
	}
	public void setAccrual(String accrual) {
		this.accrual = accrual;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	
}
