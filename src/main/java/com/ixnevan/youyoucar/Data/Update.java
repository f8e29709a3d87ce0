/*
 * Update-check bean: the request sends one parameter named version, and the reply fills the
 * version, force flag, page and download links, file details, notes and time. After the shared
 * parsing, the two link fields are passed through UUPauUntil.formatBaseUrl, so the getters return
 * the rewritten values.
 */
package com.ixnevan.youyoucar.Data;

import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.Data.LzcBean;

public class Update extends UUPayBean {
    private String version;
    @LzcBean(trueValue = "1")
    private boolean force;
    private String up_page;
    private String down_url;
    private String file_lenght;
    private String file_key;
    private String up_intro;
    private String update_time;

    /**
     * Public no-argument constructor that resolveDataByList uses to create one instance per array
     * element.
     */
    public Update() {

    }

    @Override
    public Object resolveData(Object data) throws Exception {
        // The parent call runs first so down_url and up_page hold the parsed reply values before
        // they are rewritten.
        super.resolveData(data);
        down_url = UUPauUntil.formatBaseUrl(down_url);
        up_page = UUPauUntil.formatBaseUrl(up_page);
        // Returns this object, so resolveDataByList collects the filled instances themselves.
        return this;
    }

    @Override
    public String[] GetRequestParamsName(int type) {
        // The same single name is returned whatever type is passed.
        return new String[]{"version"};
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUp_page() {
        return up_page;
    }

    public void setUp_page(String up_page) {
        this.up_page = up_page;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getFile_lenght() {
        return file_lenght;
    }

    public void setFile_lenght(String file_lenght) {
        this.file_lenght = file_lenght;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getUp_intro() {
        return up_intro;
    }

    public void setUp_intro(String up_intro) {
        this.up_intro = up_intro;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
