package ir.cyrofen.news.app.cyrofen.activity;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileClickListener implements DialogInterface.OnClickListener {
    final DownloadDialogListener dialogListener;
    final File file;
    final String filePath;

    DeleteFileClickListener(DownloadDialogListener dialogListener, File file, String filePath) {
        this.dialogListener = dialogListener;
        this.file = file;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        file.delete();
        DownloadDialogListener dialogListener = this.dialogListener;
        dialogListener.postActivity.downloadFile(filePath, dialogListener.url, dialogListener.fileName);
    }
}
