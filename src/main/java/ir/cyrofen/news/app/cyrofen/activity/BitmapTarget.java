/*
 * Receives the bitmap that Glide decodes for one image slot of BazaarAddActivity. It also holds
 * that slot's context: the source Uri, progress bar, main and thumbnail image views, and slot
 * index. When the bitmap is ready, it hands everything to a CompressAndSaveRunnable on a new
 * thread.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class BitmapTarget extends CustomTarget<Bitmap> {

    final
    AppCompatImageView thumbView;
    final ProgressBar progressBar;
    final AppCompatImageView imageView;
    final BazaarAddActivity activity;
    final
    Uri uri;
    final int index;

    BitmapTarget(BazaarAddActivity activity, Uri myUri, ProgressBar progressBar, AppCompatImageView imageView, AppCompatImageView thumbView, int index) {
        this.activity = activity;
        this.uri = myUri;
        this.progressBar = progressBar;
        this.imageView = imageView;
        this.thumbView = thumbView;
        this.index = index;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // Glide delivers the bitmap on the main thread. The size check, compression and file write
        // happen on a separate thread so the UI is not blocked.
        new Thread(new CompressAndSaveRunnable(this,bitmap)).start();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

}
