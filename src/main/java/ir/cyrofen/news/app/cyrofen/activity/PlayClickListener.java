/*
 * Click handler that steps the post's image gallery slider back to its previous position, reached
 * through the listener's activity.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final PostDataListener dataListener;

    PlayClickListener(PostDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onClick(View v) {
        dataListener.postActivity.typefaceHelper.slider.movePrevPosition();
    }
}
