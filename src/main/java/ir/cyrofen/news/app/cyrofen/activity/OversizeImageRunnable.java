/*
 * Posted by CompressAndSaveRunnable when the source image is above its 3072 size limit. It hides
 * the slot's spinner and warns about the size limit with both a toast and a message dialog. It
 * also puts the add-image icon back into the slot's image view so the slot shows as empty again.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;


import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import app.toast.CustomToast;
class OversizeImageRunnable implements Runnable {
    final CompressAndSaveRunnable saver;

    OversizeImageRunnable(CompressAndSaveRunnable saveRunnable) {
        saver = saveRunnable;
    }

    @Override
    public void run() {
        saver.target.progressBar.setVisibility(View.GONE);
        CustomToast.makeWarning(G.getContext(), " متاسفانه حجم عکس بیش از 3 مگابایت است ", Toast.LENGTH_SHORT).show();
        G.showMessageDialog(saver.target.activity, "محدودیت حجم عکس", "حجم عکس باید کمتر از 3 مگابایت باشد");
        saver.target.imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
    }
}
