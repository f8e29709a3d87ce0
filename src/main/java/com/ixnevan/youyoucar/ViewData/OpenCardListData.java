package com.ixnevan.youyoucar.ViewData;

/**
 * One step row of the credit application: name, icon and state ("0".."4", see
 * UUPauUntil.StateToStr).
 */
public class OpenCardListData {
    private final String name;
    private final int res;
    private String stateStr;

    public OpenCardListData(String name, int res, String stateStr) {
        this.name = name;
        this.res = res;
        this.stateStr = stateStr;
    }

    public String getName() {
        return name;
    }

    public int getRes() {
        return res;
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }
}
