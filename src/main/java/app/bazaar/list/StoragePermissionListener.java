/*
 * Receives the storage permission result for a podcast download. On grant it calls
 * createDownloadDir, names the file after audioUrl, and downloads at once unless that file already
 * exists, in which case a ConfirmDialog is built with OverwriteConfirmListener; on denial it shows
 * a toast.
 */
package app.bazaar.list;

import android.widget.Toast;

import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;

import java.io.File;

class StoragePermissionListener implements PermissionRequester.PermissionCallback {

    final NewsFragment fragment;

    StoragePermissionListener(final NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        G.createDownloadDir();
        // The name is the text after the last slash: a URL ending in /audio/ep12.mp3 gives
        // ep12.mp3, and one with no slash keeps the whole string because lastIndexOf returns -1.
        final String fileName =
                fragment.audioUrl.substring(fragment.audioUrl.lastIndexOf('/') + 1, fragment.audioUrl.length());
        final File file = new File(G.downloadDir.toString() + "/", fileName);
        if (!file.exists()) {
            fragment.downloadAudio(fileName);
        } else {
            final OverwriteConfirmListener overwriteListener =
                    new OverwriteConfirmListener(this, file, fileName);
            final ConfirmDialog confirmDialog = new ConfirmDialog(
                    fragment.getActivity(), "هشدار", "این فایل قبلا دانلود شده است آیا مجدد مایل به دانلود آن می باشید؟",
                    overwriteListener
            );
        }
    }

    @Override
    public void onDenied() {
        Toast.makeText(G.getContext(), " canceled permission", Toast.LENGTH_SHORT)
             .show();
    }
}
