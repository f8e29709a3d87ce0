package com.ixnevan.youyoucar.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

/**
 * Offers a new version: its notes and one "update" button. A forced update cannot be cancelled
 * and stays open after the button; the Back key is left to the caller's key listener.
 */
public class UpdateDialog {
    private final AlertDialog dialog;
    private boolean force;
    private View.OnClickListener ok_button_click_listener;

    public UpdateDialog(Activity activity, String content, String title) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("立即更新", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setForce(boolean force) {
        this.force = force;
        dialog.setCancelable(!force);
    }

    public void setOk_button_click_listener(View.OnClickListener ok_button_click_listener) {
        this.ok_button_click_listener = ok_button_click_listener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void showDialog() {
        dialog.show();
        // Set after show(), when the button exists, so that a click does not close the dialog by
        // itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!force) {
                    dialog.dismiss();
                }
                if (ok_button_click_listener != null) {
                    ok_button_click_listener.onClick(view);
                }
            }
        });
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
