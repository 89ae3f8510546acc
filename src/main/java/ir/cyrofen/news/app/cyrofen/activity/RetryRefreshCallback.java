/*
 * Retry action for server errors: turns on the activity's swipe spinner, then calls loadMessages
 * again with the originating handler's isRefresh flag.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

class RetryRefreshCallback implements G.RetryCallback {
    final MessagesResponseHandler responseHandler;

    RetryRefreshCallback(MessagesResponseHandler messagesResponseHandler) {
        responseHandler = messagesResponseHandler;
    }

    @Override
    public void onRetry() {
        responseHandler.activity.swipeRefreshLayout.setRefreshing(true);
        responseHandler.activity.loadMessages(responseHandler.isRefresh);
    }
}
