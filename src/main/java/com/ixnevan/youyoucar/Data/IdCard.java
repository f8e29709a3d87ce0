/*
 * Holds a person's identity card details as strings, the web addresses of two card images, a face
 * code, and two local image files. It carries no logic of its own: each getter returns its field
 * unchanged and each setter stores the given value, so any parsing or formatting happens in
 * UUPayBean or in callers.
 */
package com.ixnevan.youyoucar.Data;

import java.io.File;

public class IdCard extends UUPayBean {

    private String id_name;
    private String id_card;
    private String id_sex;
    private String id_nation;
    private String id_birth;
    private String id_address;
    private String id_validity;
    private String id_office;
    /**
     * Held as a plain string; this class attaches no meaning to particular status values.
     */
    private String id_status;
    /**
     * The two *_url strings and the two File fields below are separate values; nothing in this
     * class fills one from the other, so setting a File leaves the matching URL as it was.
     */
    private String id_card_img1_url;
    private String id_card_img2_url;
    private String id_face_code;

    /**
     * Kept as java.io.File references rather than text; the setters store whatever reference is
     * passed, including null.
     */
    private File id_card_img1;
    private File id_card_img2;

    public String getId_name() {
        return id_name;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getId_sex() {
        return id_sex;
    }

    public void setId_sex(String id_sex) {
        this.id_sex = id_sex;
    }

    public String getId_nation() {
        return id_nation;
    }

    public void setId_nation(String id_nation) {
        this.id_nation = id_nation;
    }

    public String getId_birth() {
        return id_birth;
    }

    public void setId_birth(String id_birth) {
        this.id_birth = id_birth;
    }

    public String getId_address() {
        return id_address;
    }

    public void setId_address(String id_address) {
        this.id_address = id_address;
    }

    public String getId_validity() {
        return id_validity;
    }

    public void setId_validity(String id_validity) {
        this.id_validity = id_validity;
    }

    public String getId_office() {
        return id_office;
    }

    public void setId_office(String id_office) {
        this.id_office = id_office;
    }

    public File getId_card_img1() {
        return id_card_img1;
    }

    public void setId_card_img1(File id_card_img1) {
        this.id_card_img1 = id_card_img1;
    }

    public File getId_card_img2() {
        return id_card_img2;
    }

    public void setId_card_img2(File id_card_img2) {
        this.id_card_img2 = id_card_img2;
    }

    public String getId_status() {
        return id_status;
    }

    public void setId_status(String id_status) {
        this.id_status = id_status;
    }

    public String getId_card_img1_url() {
        return id_card_img1_url;
    }

    public void setId_card_img1_url(String id_card_img1_url) {
        this.id_card_img1_url = id_card_img1_url;
    }

    public String getId_card_img2_url() {
        return id_card_img2_url;
    }

    public void setId_card_img2_url(String id_card_img2_url) {
        this.id_card_img2_url = id_card_img2_url;
    }

    public String getId_face_code() {
        return id_face_code;
    }

    public void setId_face_code(String id_face_code) {
        this.id_face_code = id_face_code;
    }
}
