/*
 * Retry action for FormResponseListener's internet-connection error dialog. It reissues
 * loadCustomFields with the same url, category id, code and category name as the failed request.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

class RetryOnConnectionErrorCallback implements G.RetryCallback {
    final
    FormResponseListener formListener;

    RetryOnConnectionErrorCallback(FormResponseListener responseListener) {
        formListener = responseListener;
    }

    @Override
    public void onRetry() {
        formListener.activity.loadCustomFields(formListener.url, formListener.categoryId, formListener.code, formListener.categoryName);
    }
}
