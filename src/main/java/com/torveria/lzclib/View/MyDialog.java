/*
 * Wraps one AlertDialog that is built from a Builder's settings: title, message, an optional OK
 * button, a cancel listener and, in progress mode, a horizontal ProgressBar used as the dialog's
 * content view. The Builder only stores values, and build hands it to the private constructor,
 * which creates the dialog at once, so Builder changes made after build do not reach that dialog.
 * showDialog, dismissDialog and setProgress then all act on that one dialog.
 */
package com.torveria.lzclib.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * Notice dialog with an optional OK button, or, in progress mode, a 0..100 progress bar.
 */
public class MyDialog {
    private AlertDialog dialog;
    private ProgressBar progressBar;

    private MyDialog(Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message);
        // With no onConfirm listener the button still closes the dialog, because AlertDialog
        // buttons dismiss after their click.
        if (builder.isConfirm) alert.setPositiveButton(android.R.string.ok, builder.onConfirm);
        alert.setOnCancelListener(builder.onCancel);
        if (builder.isProgressMode) {
            progressBar = new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
            // setProgress values are read against this max of 100, so callers pass percents.
            progressBar.setMax(100);
            // Converts 16dp to pixels, e.g. density 2.0 gives 32 px of padding on each side.
            int padding = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
            progressBar.setPadding(padding, padding, padding, padding);
            alert.setView(progressBar);
        }
        dialog = alert.create();
        dialog.setCanceledOnTouchOutside(builder.canTouchCancel);
        // after the line above, which would turn back-cancel on again
        dialog.setCancelable(builder.canBackCancel);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Does nothing unless the dialog was built in progress mode; ProgressBar itself clamps values
     * into 0..100.
     */
    public void setProgress(int progress) {
        if (progressBar != null) progressBar.setProgress(progress);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private boolean isConfirm;
        /**
         * Both cancel flags start true, so a dialog can be cancelled by back and by an outside
         * touch unless the caller turns these off.
         */
        private boolean canBackCancel = true;
        private boolean canTouchCancel = true;
        private boolean isProgressMode;
        private DialogInterface.OnClickListener onConfirm;
        private DialogInterface.OnCancelListener onCancel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Adds an OK button that closes the dialog.
         */
        public Builder isConfirm(boolean isConfirm) {
            this.isConfirm = isConfirm;
            return this;
        }

        /**
         * Called when the OK button is pressed.
         */
        public Builder onConfirm(DialogInterface.OnClickListener onConfirm) {
            this.onConfirm = onConfirm;
            return this;
        }

        /**
         * Called when back or a touch outside cancels the dialog.
         */
        public Builder onCancel(DialogInterface.OnCancelListener onCancel) {
            this.onCancel = onCancel;
            return this;
        }

        public Builder canBackCancel(boolean canBackCancel) {
            this.canBackCancel = canBackCancel;
            return this;
        }

        public Builder canTouchCancel(boolean canTouchCancel) {
            this.canTouchCancel = canTouchCancel;
            return this;
        }

        public Builder isProgressMode(boolean isProgressMode) {
            this.isProgressMode = isProgressMode;
            return this;
        }

        public MyDialog build() {
            return new MyDialog(this);
        }
    }
}
