/*
 * Retry action for connection errors: makes the activity's progressBar visible, then calls
 * loadMessages again with the originating handler's isRefresh flag.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;

import ir.cyrofen.news.app.cyrofen.app.G;

class RetryProgressCallback implements G.RetryCallback {
    final MessagesResponseHandler responseHandler;

    RetryProgressCallback(MessagesResponseHandler messagesResponseHandler) {
        responseHandler = messagesResponseHandler;
    }

    @Override
    public void onRetry() {
        responseHandler.activity.progressBar.setVisibility(View.VISIBLE);
        responseHandler.activity.loadMessages(responseHandler.isRefresh);
    }
}
