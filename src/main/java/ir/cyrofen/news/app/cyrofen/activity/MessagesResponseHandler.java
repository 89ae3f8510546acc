/*
 * Handles the outcome of one messages request for MessagesActivity, holding that activity and
 * whether the request was a refresh. onResponse updates the activity's views and adapter from the
 * response. onError chooses a retry dialog based on the kind of error, passing one of the Retry*Callback classes,
 * which reach back through the activity and isRefresh fields to run loadMessages again. Since it
 * writes activity fields directly, it must only run while that activity's views exist.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import app.network.response.MessagesResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

class MessagesResponseHandler implements StringRequestListener {

    final MessagesActivity activity;
    final boolean isRefresh;

    /**
     * Used by the exception path. It shows progressBar and reloads with the same refresh flag at
     * the activity's current page.
     */
    private void retryLoad(boolean isRefresh) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadMessages(isRefresh);
    }

    MessagesResponseHandler(MessagesActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onResponse(String response) {
        String responseMessage = "onResponse: " + response;
        // All indicators are cleared before the response is read, so they are hidden even if
        // reading it fails.
        activity.progressBar.setVisibility(View.GONE);
        activity.loadMoreProgress.setVisibility(View.GONE);
        activity.swipeRefreshLayout.setRefreshing(false);
        try {

            final MessagesResponse parserNews = G.getGson().fromJson(response, MessagesResponse.class);

            boolean isError = parserNews.getErrorPeopleTalk();

            String errorUpdateMessage = "parserNews.getErrorUpdate(): " + parserNews.getErrorPeopleTalk();
            String parserNewsMessage = "parserNews: " + parserNews.getPeopleTalk();

            // Success either rebuilds the list through showMessages or appends to the existing
            // adapter. An error flag on page 0 shows the empty-list layout; on a later page the
            // items already loaded stay as they are.
            if (!isError) {

                if (this.isRefresh) {
                    activity.showMessages(parserNews.getPeopleTalk());
                } else {
                    if (activity.adapter != null) activity.adapter.addTalks(parserNews.getPeopleTalk());
                }
                activity.coordinatorLayout.setVisibility(View.VISIBLE);
            }


            if (isError && activity.page == 0) {
                activity.emptyListLayout.setVisibility(View.VISIBLE);
                activity.coordinatorLayout.setVisibility(View.VISIBLE);
            } else {
                activity.emptyListLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception is logged, shown as a toast with its text, and then offered as a
            // connection-error retry.
            Log.e(MessagesActivity.TAG,"error onResponse : "+ e);
            Toast.makeText(G.getContext(), "Exception" + e, Toast.LENGTH_SHORT).show();
            G.showRetryDialog(activity.activityRef, activity.getString( R.string.error_conction_internet), true, () -> retryLoad(isRefresh));
        }
    }

    @Override
    public void onError(ANError anError) {
        activity.loadMoreProgress.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.swipeRefreshLayout.setRefreshing(false);

        String onErrorMessage = "onError: " + anError.getResponse();
        // manage error types
        String errorMessage = "onError: " + anError.getResponse();

        // A server error gets RetryRefreshCallback (swipe spinner). A connection error gets
        // RetryProgressCallback. Any other error that is not a cancellation gets
        // RetryRequestCallback. All three run loadMessages again with this handler's isRefresh.
        if (anError.getErrorCode() != 0) {
            // received error from server
            G.showRetryDialog(activity.activityRef,"خطا در سرور( خطا "+ anError.getErrorCode()+")",  true, new RetryRefreshCallback(this));
        } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
            G.showRetryDialog(activity.activityRef, activity.getString(R.string.error_conction_internet),  true, new RetryProgressCallback(this));
        } else if ( !anError.getErrorDetail().equals("requestCancelledError")) {
            // consider as unexpected error
            G.showRetryDialog(activity.activityRef,"خطای غیر منتظره رخ داد", true, new RetryRequestCallback(this));
        }

    }
}
