/*
 * Dialog button handler that opens a downloaded video in an external player. It wraps the file in
 * a FileProvider content URI, marks it as video/mp4 and grants the receiving app read access. The
 * dialog is dismissed after the attempt, including when launching throws.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

class OpenVideoClickListener implements DialogInterface.OnClickListener {
    final DownloadPermissionCallback dialogListener;
    final File file;

    OpenVideoClickListener(DownloadPermissionCallback dialogListener, File file) {
        this.dialogListener = dialogListener;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri videoUri = FileProvider.getUriForFile(dialogListener.activity, "ir.cyrofen.app.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
            intent.setDataAndType(videoUri, "video/mp4");
            // Without this flag the receiving player could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            dialogListener.activity.startActivity(intent);
        } catch (Exception e) {
        }
        dialog.dismiss();
    }
}
