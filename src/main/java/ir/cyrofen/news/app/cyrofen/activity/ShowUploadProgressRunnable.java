/*
 * Posted by CompressAndSaveRunnable once the JPEG is saved. It builds a non-cancelable progress
 * dialog on the activity, shows the slot's spinner, then starts uploadImage with the file plus
 * that slot's image view, thumbnail, progress bar and index. The dialog is stored in the
 * activity's progressDialog, replacing any earlier one.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.androidnetworking.AndroidNetworking;

import java.io.File;

class ShowUploadProgressRunnable implements Runnable {
    final CompressAndSaveRunnable saver;
    final File file;

    ShowUploadProgressRunnable(CompressAndSaveRunnable saveRunnable, File file) {
        saver = saveRunnable;
        this.file = file;
    }

    @Override
    public void run() {
        saver.target.activity.progressDialog = new ProgressDialog(saver.target.activity);
        saver.target.activity.progressDialog.setMessage("در حال آماده سازی برای آپلود...");
        saver.target.activity.progressDialog.setCancelable(false);
        // This button closes the dialog and stops AndroidNetworking requests tagged IdImageUpload.
        // It does not itself hide the slot's spinner.
        saver.target.activity.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو آپلود", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // cancel the pending upload request by its tag
                AndroidNetworking.cancel("IdImageUpload");
            }
        });

        // This button only closes the dialog; the upload keeps running and the slot's spinner
        // stays visible.
        saver.target.activity.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "آپلود در پس زمینه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        saver.target.activity.progressDialog.show();
        saver.target.progressBar.setVisibility(View.VISIBLE);
        saver.target.activity.uploadImage(file, saver.target.imageView, saver.target.thumbView, saver.target.progressBar, saver.target.index);

    }
}
