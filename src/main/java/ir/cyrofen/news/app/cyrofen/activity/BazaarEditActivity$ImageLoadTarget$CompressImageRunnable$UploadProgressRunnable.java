package ir.cyrofen.news.app.cyrofen.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import d.a.a;

import java.io.File;

/**
 * Runs on the main thread after compression. It shows a non-cancelable progress dialog and starts
 * the upload for this image slot.
 */
class BazaarEditActivity$ImageLoadTarget$CompressImageRunnable$UploadProgressRunnable implements Runnable {
    final BazaarEditActivity$ImageLoadTarget$CompressImageRunnable compressRunnable;
    final File imageFile;

    BazaarEditActivity$ImageLoadTarget$CompressImageRunnable$UploadProgressRunnable(BazaarEditActivity$ImageLoadTarget$CompressImageRunnable compressRunnable, File imageFile) {
        this.compressRunnable = compressRunnable;
        this.imageFile = imageFile;
    }

    @Override
    public void run() {
        // This is stored on the activity so other code can reach and dismiss the same dialog.
        this.compressRunnable.imageLoadTarget.activity.progressDialog = new ProgressDialog(this.compressRunnable.imageLoadTarget.activity);
        this.compressRunnable.imageLoadTarget.activity.progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647 \u0633\u0627\u0632\u06cc \u0628\u0631\u0627\u06cc \u0622\u067e\u0644\u0648\u062f...");
        // Back and outside taps are disabled, so the two buttons are the only way to close the
        // dialog.
        this.compressRunnable.imageLoadTarget.activity.progressDialog.setCancelable(false);
        // Negative button: this closes the dialog and cancels requests tagged "IdImageUpload"
        // through the networking library's cancel-by-tag.
        this.compressRunnable.imageLoadTarget.activity.progressDialog.setButton(-2, "\u0644\u063a\u0648 \u0622\u067e\u0644\u0648\u062f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This tag must match the one uploadImage puts on its request, or the cancel has
                // no effect.
                a.a("IdImageUpload");
            }
        });
        // Positive button: this only dismisses the dialog. The upload keeps running and the slot's
        // progress bar stays visible.
        this.compressRunnable.imageLoadTarget.activity.progressDialog.setButton(-1, "\u0622\u067e\u0644\u0648\u062f \u062f\u0631 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.compressRunnable.imageLoadTarget.activity.progressDialog.show();
        this.compressRunnable.imageLoadTarget.progressBar.setVisibility(View.VISIBLE);
        BazaarEditActivity activity = this.compressRunnable.imageLoadTarget.activity;
        File imageFile = this.imageFile;
        BazaarEditActivity$ImageLoadTarget loadTarget = this.compressRunnable.imageLoadTarget;
        // The upload starts after show(), so the dialog is already on screen when its progress
        // callbacks arrive.
        activity.uploadImage(imageFile, loadTarget.imageView, loadTarget.thumbnailView, loadTarget.progressBar, loadTarget.imageIndex);
    }
}
