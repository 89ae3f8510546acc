package ir.cyrofen.news.app.cyrofen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(file)));
            intent.setDataAndType(Uri.parse(String.valueOf(file)), "video/mp4");
            dialogListener.activity.startActivity(intent);
        } catch (Exception e) {
        }
        dialog.dismiss();
    }
}
