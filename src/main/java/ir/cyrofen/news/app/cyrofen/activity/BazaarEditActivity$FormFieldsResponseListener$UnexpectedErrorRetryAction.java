package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

/**
 * Retry after an unclassified error. It repeats the same field request with the same arguments.
 */
class BazaarEditActivity$FormFieldsResponseListener$UnexpectedErrorRetryAction implements G.RetryCallback {
    final BazaarEditActivity$FormFieldsResponseListener responseListener;

    BazaarEditActivity$FormFieldsResponseListener$UnexpectedErrorRetryAction(BazaarEditActivity$FormFieldsResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onRetry() {
        BazaarEditActivity$FormFieldsResponseListener listener = this.responseListener;
        listener.activity.loadCustomFieldOptions(listener.optionsUrl, this.responseListener.categoryId, this.responseListener.selectedIndex, this.responseListener.categoryName);
    }
}
