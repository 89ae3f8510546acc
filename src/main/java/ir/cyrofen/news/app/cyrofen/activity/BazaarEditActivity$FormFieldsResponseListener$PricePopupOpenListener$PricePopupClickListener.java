package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.interfaces.OnClickDialogPricePopup;

/**
 * Receives the price picked in PriceDialog.
 */
class BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener$PricePopupClickListener implements OnClickDialogPricePopup {
    final BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener openListener;

    BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener$PricePopupClickListener(BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void onClick(String option_label, String option_key) {
        // The label is what the user sees, while the key goes into both the view tag and
        // selectedPrice for submission.
        this.openListener.priceView.setText(option_label);
        this.openListener.priceView.setTag(option_key);
        this.openListener.responseListener.activity.selectedPrice = option_key;
        // This clears any validation error left on the view from an earlier empty submit.
        this.openListener.priceView.setError(null);
    }
}
