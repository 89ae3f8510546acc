/*
 * Click handler that advances the post's image gallery slider to its next position, reached
 * through the listener's activity.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final PostDataListener dataListener;

    PauseClickListener(PostDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onClick(View v) {
        dataListener.postActivity.typefaceHelper.slider.moveNextPosition();
    }
}
