/*
 * Retry action for a failed post request; it reloads the whole post through the activity's
 * loadPost.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

class RetryPostCallback implements G.RetryCallback {
    final PostDataListener dataListener;

    RetryPostCallback(PostDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onRetry() {
        dataListener.postActivity.loadPost();
    }
}
