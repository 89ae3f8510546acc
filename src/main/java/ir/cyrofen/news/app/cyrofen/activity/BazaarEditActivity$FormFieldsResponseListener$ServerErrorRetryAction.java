package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.app.G;

/**
 * Retry after a server error code. It repeats the same field request with the same arguments.
 */
class BazaarEditActivity$FormFieldsResponseListener$ServerErrorRetryAction implements G.RetryCallback {
    final BazaarEditActivity$FormFieldsResponseListener responseListener;

    BazaarEditActivity$FormFieldsResponseListener$ServerErrorRetryAction(BazaarEditActivity$FormFieldsResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onRetry() {
        BazaarEditActivity$FormFieldsResponseListener listener = this.responseListener;
        listener.activity.loadCustomFieldOptions(listener.optionsUrl, this.responseListener.categoryId, this.responseListener.selectedIndex, this.responseListener.categoryName);
    }
}
