package ir.cyrofen.news.app.cyrofen.custom;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One app-wide "please wait" dialog: show replaces any dialog still open, dismiss closes it.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Activity activity, String message, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
