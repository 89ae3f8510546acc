/*
 * Handles the confirmation shown when the podcast file already exists: OnClickDialog deletes the
 * existing file, then starts downloadAudio again under the same name through the fragment held by
 * the permission listener.
 */
package app.bazaar.list;

import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;

import java.io.File;

class OverwriteConfirmListener implements setMyMatrialDialogClickListener {
    final StoragePermissionListener listener;
    final File file;
    final String fileName;

    OverwriteConfirmListener(final StoragePermissionListener listener, final File file,
                             final String fileName) {
        this.listener = listener;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public void OnClickDialog(final int which) {
        file.delete();
        listener.fragment.downloadAudio(fileName);
    }
}
