package cn.zalvemex.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The single app-wide progress dialog.
 */
public class DialogUtils {

    private static ProgressDialog progressDialog;

    /**
     * Shows the progress dialog on the given screen, replacing one still open.
     */
    public static void createProgressDialog(Context context) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog. Does nothing when none is open; a dialog whose screen has
     * already gone is just dropped.
     */
    public static void closeProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The owner's window is gone.
        }
        progressDialog = null;
    }
}
