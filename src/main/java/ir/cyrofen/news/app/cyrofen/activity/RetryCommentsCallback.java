/*
 * Retry action for a failed comment request. It hides the comment spinner and sends the comment
 * read again with the failed listener's replaceComments flag.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;

import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.Map;

class RetryCommentsCallback implements G.RetryCallback {
    final PostDataListener dataListener;

    RetryCommentsCallback(PostDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onRetry() {
        dataListener.postActivity.commentsProgress.setVisibility(View.GONE);
        PostActivity activity = dataListener.postActivity;
        // Reusing the flag keeps replace or append handling the same as on the first attempt.
        Map<String, String> params = activity.buildCommentParams(dataListener.replaceComments);
        PostActivity activity2 = dataListener.postActivity;
        activity.sendRequest("https://www.cyrofen.ir/app-api/comment/readComments", params, activity2.createResponseListener(dataListener.replaceComments, "readComments"));
    }
}
