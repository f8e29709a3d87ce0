/*
 * Holds a user's basic profile as filled by the shared UUPayBean parsing: education, housing,
 * profession, emergency contact name, phone and relation, annual income, a verification code and a
 * base status, all kept as strings.
 */
package com.ixnevan.youyoucar.Data;

public class UserBaseMsg extends UUPayBean {
    private String education; //学历
    private String housing;   //住房
    private String profession; //职业
    private String exigence_person; //紧急联系人
    private String exigence_phone; //紧急联系电话
    private String base_status;
    private String exigence_relation; //紧急联系人关系
    private String annual_income;     //收入
    private String vcode;             //验证码

    /**
     * Each accessor is a plain read or write of its field, with none of the display formatting
     * that WhitPayData applies.
     */
    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getHousing() {
        return housing;
    }

    public void setHousing(String housing) {
        this.housing = housing;
    }

    public String getExigence_person() {
        return exigence_person;
    }

    public void setExigence_person(String exigence_person) {
        this.exigence_person = exigence_person;
    }

    public String getExigence_phone() {
        return exigence_phone;
    }

    public void setExigence_phone(String exigence_phone) {
        this.exigence_phone = exigence_phone;
    }

    public String getBase_status() {
        return base_status;
    }

    public void setBase_status(String base_status) {
        this.base_status = base_status;
    }

    public String getAnnual_income() {
        return annual_income;
    }

    public void setAnnual_income(String annual_income) {
        this.annual_income = annual_income;
    }

    /**
     * Unlike the fields above, exigence_relation, profession and vcode have getters only in this
     * class.
     */
    public String getExigence_relation() {
        return exigence_relation;
    }

    public String getProfession() {
        return profession;
    }


    public String getVcode() {
        return vcode;
    }

}
