package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.q.j.c_2;
import com.bumptech.glide.q.k.b;

/**
 * Glide target that receives the decoded bitmap for one picked image slot and carries the views
 * and index that the upload step needs later.
 */
class BazaarEditActivity$ImageLoadTarget extends c_2<Bitmap> {
    final BazaarEditActivity activity;
    final int imageIndex;
    final ProgressBar progressBar;
    final AppCompatImageView thumbnailView;
    final Uri uri;
    final AppCompatImageView imageView;

    BazaarEditActivity$ImageLoadTarget(BazaarEditActivity activity, Uri uri, ProgressBar progressBar,
                                       AppCompatImageView imageView, AppCompatImageView thumbnailView, int imageIndex) {
        this.activity = activity;
        this.uri = uri;
        this.progressBar = progressBar;
        this.imageView = imageView;
        this.thumbnailView = thumbnailView;
        this.imageIndex = imageIndex;
    }

    @Override
    public void b(Bitmap resource, b<? super Bitmap> transition) {
        new Thread(new BazaarEditActivity$ImageLoadTarget$CompressImageRunnable(this, resource)).start();
    }

    @Override
    public void h(Drawable placeholder) {
    }
}
