/*
 * Dialog button handler that deletes an existing local file and then starts the download again.
 * The restart goes through the activity held by the permission callback and reuses that callback's
 * url and MIME type with the stored file path.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileClickListener implements DialogInterface.OnClickListener {
    final DownloadPermissionCallback dialogListener;
    final File file;
    final String filePath;

    DeleteFileClickListener(DownloadPermissionCallback dialogListener, File file, String filePath) {
        this.dialogListener = dialogListener;
        this.file = file;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        file.delete();
        DownloadPermissionCallback dialogListener = this.dialogListener;
        dialogListener.activity.downloadFile(filePath, dialogListener.url, dialogListener.mimeType);
    }
}
