/*
 * Runs on the background thread started by BitmapTarget. It checks the source image's size, then
 * either posts OversizeImageRunnable or compresses the bitmap to a JPEG file and posts
 * ShowUploadProgressRunnable with that file. No view is changed on this thread: each outcome is
 * posted through G.getHandler().
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import ir.cyrofen.news.app.cyrofen.app.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CompressAndSaveRunnable implements Runnable {
    final BitmapTarget target;
    final Bitmap bitmap;

    CompressAndSaveRunnable(BitmapTarget bitmapTarget,Bitmap bitmap) {
        target = bitmapTarget;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The size is measured from the original Uri, not the decoded bitmap. Anything above 3072
        // (for example 3073) takes the oversize path and nothing is written, while exactly 3072 is
        // still saved.
        int sizeImage = target.activity.getImageSizeKb(target.uri,target.activity);
        if (sizeImage > 3072) {
      G.getHandler().post(new OversizeImageRunnable(this));
        } else {
            // Every image is written to one fixed path in the external storage root. An existing
            // file is deleted first, so each pick replaces the previously saved image.
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File imageFile = new File(externalStorageDirectory, "zxc.jpg");
            if (imageFile.exists()) {
                imageFile.delete();
            }
            OutputStream fOut = null;

            try {
                fOut = new FileOutputStream(imageFile);
                // Quality 90 out of 100. A failed write is logged, the slot's spinner is hidden and no
                // upload is posted.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                G.getHandler().post(() -> target.progressBar.setVisibility(View.GONE));
                return;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            long fileSizeKb = imageFile.length() / 1024;//kb
    G.getHandler().post(new ShowUploadProgressRunnable(this,imageFile));

        }
    }
}
