package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;

import c.a.k.a.a;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import app.toast.e_2;

/**
 * Runs on the main thread after an oversized image is rejected. It resets the slot so the user can
 * pick again.
 */
class BazaarEditActivity$ImageLoadTarget$CompressImageRunnable$ImageSizeWarningRunnable implements Runnable {
    final BazaarEditActivity$ImageLoadTarget$CompressImageRunnable compressRunnable;

    BazaarEditActivity$ImageLoadTarget$CompressImageRunnable$ImageSizeWarningRunnable(BazaarEditActivity$ImageLoadTarget$CompressImageRunnable compressRunnable) {
        this.compressRunnable = compressRunnable;
    }

    @Override
    public void run() {
        // This hides the spinner, because no upload will follow for this slot.
        this.compressRunnable.imageLoadTarget.progressBar.setVisibility(View.GONE);
        e_2.b(G.context(), " \u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062d\u062c\u0645 \u0639\u06a9\u0633 \u0628\u06cc\u0634 \u0627\u0632 3 \u0645\u06af\u0627\u0628\u0627\u06cc\u062a \u0627\u0633\u062a ", 0).show();
        G.showMessage(this.compressRunnable.imageLoadTarget.activity, "\u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u062d\u062c\u0645 \u0639\u06a9\u0633", "\u062d\u062c\u0645 \u0639\u06a9\u0633 \u0628\u0627\u06cc\u062f \u06a9\u0645\u062a\u0631 \u0627\u0632 3 \u0645\u06af\u0627\u0628\u0627\u06cc\u062a \u0628\u0627\u0634\u062f");
        BazaarEditActivity$ImageLoadTarget loadTarget = this.compressRunnable.imageLoadTarget;
        // This puts back the add-image placeholder so the slot does not keep showing the rejected
        // picture.
        loadTarget.imageView.setImageDrawable(a.d(G.context(), R.drawable.ic_add_image));
    }
}
