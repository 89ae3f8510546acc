package ir.cyrofen.news.app.cyrofen.custom;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;

/**
 * Shows a confirm/cancel question as soon as it is built; confirm passes the button to the
 * listener, cancel only closes the dialog.
 */
public class ConfirmDialog {

    public ConfirmDialog(Activity activity, String title, String message, setMyMatrialDialogClickListener listener) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnClickDialog(which);
                    }
                })
                .setNegativeButton("انصراف", null)
                .show();
    }
}
