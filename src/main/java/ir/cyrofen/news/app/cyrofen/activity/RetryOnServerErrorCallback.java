/*
 * Retry action for FormResponseListener's server error dialog, shown when the error code is
 * nonzero. It repeats loadCustomFields with the stored request arguments.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

class RetryOnServerErrorCallback implements G.RetryCallback {
    final
    FormResponseListener formListener;

    RetryOnServerErrorCallback(FormResponseListener responseListener) {
        formListener = responseListener;
    }

    @Override
    public void onRetry() {
        formListener.activity.loadCustomFields(formListener.url, formListener.categoryId, formListener.code, formListener.categoryName);
    }
}
