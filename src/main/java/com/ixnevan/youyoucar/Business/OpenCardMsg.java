package com.ixnevan.youyoucar.Business;

/**
 * EventBus event: the step at this row of the credit application was submitted.
 */
public class OpenCardMsg {
    private final int position;

    public OpenCardMsg(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
