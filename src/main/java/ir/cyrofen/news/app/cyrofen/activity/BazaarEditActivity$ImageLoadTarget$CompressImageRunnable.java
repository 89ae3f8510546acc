package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Bitmap;

import ir.cyrofen.news.app.cyrofen.app.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Background step: it rejects sources over 3072 KB, otherwise it re-encodes the bitmap to a temp
 * JPEG and hands the file to the main thread.
 */
class BazaarEditActivity$ImageLoadTarget$CompressImageRunnable implements Runnable {
    final Bitmap bitmap;
    final BazaarEditActivity$ImageLoadTarget imageLoadTarget;

    BazaarEditActivity$ImageLoadTarget$CompressImageRunnable(BazaarEditActivity$ImageLoadTarget imageLoadTarget, Bitmap bitmap) {
        this.imageLoadTarget = imageLoadTarget;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The limit is checked against the source behind the uri, not the decoded bitmap, so a
        // large original is rejected even if Glide downscaled it.
        int sizeImage = this.imageLoadTarget.activity.getFileSizeKb(this.imageLoadTarget.uri, this.imageLoadTarget.activity);
        String tag = BazaarEditActivity.TAG;
        String str = "sizeImage: " + sizeImage;
        // 3072 KB is 3 × 1024, which is 3 MB.
        if (sizeImage > 3072) {
            G.mainHandler().post(new BazaarEditActivity$ImageLoadTarget$CompressImageRunnable$ImageSizeWarningRunnable(this));
            return;
        }
        // Every pick writes the same file name, so a later pick overwrites an earlier temp file.
        File file = new File(G.imageDir.toString(), "temp.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            OutputStream fOut = new FileOutputStream(file);
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The size is in whole KB from integer division, so a 1500-byte file gives 1.
        long length = file.length() / 1024;
        String tag2 = BazaarEditActivity.TAG;
        String str2 = "file size: " + length;
        // View and dialog work must run on the main looper, so the result is posted instead of
        // touched here.
        G.mainHandler().post(new BazaarEditActivity$ImageLoadTarget$CompressImageRunnable$UploadProgressRunnable(this, file));
    }
}
