/*
 * Retry action for FormResponseListener's generic error dialog. It calls loadCustomFields again
 * with the url, category id, code and category name of the failed request.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

class RetryOnUnexpectedErrorCallback implements G.RetryCallback {

    final FormResponseListener formListener;

    RetryOnUnexpectedErrorCallback(FormResponseListener responseListener) {
        formListener = responseListener;
    }

    @Override
    public void onRetry() {
        formListener.activity.loadCustomFields(formListener.url, formListener.categoryId, formListener.code, formListener.categoryName);
    }
}
