/*
 * Carries the vehicle licence step of the credit application. It has eight text fields from the
 * licence, each with a getter and a setter, plus two photos kept in two forms. The _url fields
 * only have getters, so this class only reads them, while the File fields can be set from outside.
 */
package com.ixnevan.youyoucar.Data;

import java.io.File;

/**
 * Vehicle licence step of the credit application. The two File fields are the local photos sent as
 * files; the _url fields are the stored ones.
 */
public class DriverCard extends UUPayBean {
    /**
     * Stored as given: the setters make no format or emptiness checks and accept null.
     */
    private String driver_number;
    private String driver_register;
    private String driver_address;
    private String vehicle_type;
    private String vehicle_use;
    private String vehicle_mode;
    private String vehicle_code;
    private String vehicle_number;
    /**
     * Paired with the File fields by number: driver_img1_url is the stored form of driver_img1,
     * and driver_img2_url that of driver_img2.
     */
    private String driver_img1_url;
    private String driver_img2_url;
    /**
     * Null until set; the two File fields are independent, so either photo can be replaced without
     * touching the other.
     */
    private File driver_img1;
    private File driver_img2;

    public String getDriver_number() {
        return driver_number;
    }

    public void setDriver_number(String driver_number) {
        this.driver_number = driver_number;
    }

    public String getDriver_register() {
        return driver_register;
    }

    public void setDriver_register(String driver_register) {
        this.driver_register = driver_register;
    }

    public String getDriver_address() {
        return driver_address;
    }

    public void setDriver_address(String driver_address) {
        this.driver_address = driver_address;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getVehicle_use() {
        return vehicle_use;
    }

    public void setVehicle_use(String vehicle_use) {
        this.vehicle_use = vehicle_use;
    }

    public String getVehicle_mode() {
        return vehicle_mode;
    }

    public void setVehicle_mode(String vehicle_mode) {
        this.vehicle_mode = vehicle_mode;
    }

    public String getVehicle_code() {
        return vehicle_code;
    }

    public void setVehicle_code(String vehicle_code) {
        this.vehicle_code = vehicle_code;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getDriver_img1_url() {
        return driver_img1_url;
    }

    public String getDriver_img2_url() {
        return driver_img2_url;
    }

    public File getDriver_img1() {
        return driver_img1;
    }

    public void setDriver_img1(File driver_img1) {
        this.driver_img1 = driver_img1;
    }

    public File getDriver_img2() {
        return driver_img2;
    }

    public void setDriver_img2(File driver_img2) {
        this.driver_img2 = driver_img2;
    }
}
