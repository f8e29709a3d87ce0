package com.torveria.lzclib.Untils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and the single loading dialog shared by all screens.
 */
public class DialogUtil {
    private static Toast toast;
    private static ProgressDialog progressDialog;
    private static CancelDialogDo cancelDialogDo;

    /**
     * Replaces the toast on screen. It is made with the application context, so it can outlive
     * the activity that showed it.
     */
    public static void ShowToast(Context context, String msg) {
        cancelToast();
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showDialog(Context context, String message) {
        showDialog(context, message, null);
    }

    /**
     * Replaces any dialog on screen. The user can close it with back; only that cancel, not
     * dismissDialog, calls cancelDo.
     */
    public static void showDialog(final Context context, String message, CancelDialogDo cancelDo) {
        dismissDialog();
        cancelDialogDo = cancelDo;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(dialog -> {
            if (cancelDialogDo != null) cancelDialogDo.onCancelDialogDo(context);
        });
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void removeDismissDo() {
        cancelDialogDo = null;
    }

    public interface CancelDialogDo {
        void onCancelDialogDo(Context context);
    }
}
