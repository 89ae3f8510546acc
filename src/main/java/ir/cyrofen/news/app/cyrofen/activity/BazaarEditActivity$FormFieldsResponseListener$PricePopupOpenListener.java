package ir.cyrofen.news.app.cyrofen.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.dialog.PriceDialog;

/**
 * Opens the price picker for a price-popup field.
 */
class BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener implements View.OnClickListener {
    final BazaarEditActivity$FormFieldsResponseListener responseListener;
    final TextView priceView;

    BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener(BazaarEditActivity$FormFieldsResponseListener responseListener, TextView priceView) {
        this.responseListener = responseListener;
        this.priceView = priceView;
    }

    @Override
    public void onClick(View view) {
        // Focus is cleared from the fixed text fields so no keyboard stays up behind the dialog.
        responseListener.activity.titleEdit.clearFocus();
        responseListener.activity.phoneEdit.clearFocus();
        responseListener.activity.textEdit.clearFocus();
        responseListener.activity.emailEdit.clearFocus();
        BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener$PricePopupClickListener clickListener = new BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener$PricePopupClickListener(this);
        // The current selectedPrice is passed in so the dialog can open with the previous choice.
        Dialog dialog = new PriceDialog(this.responseListener.activity.activity, clickListener, this.responseListener.activity.selectedPrice);
        dialog.show();
        dialog.setCancelable(false);
    }
}
