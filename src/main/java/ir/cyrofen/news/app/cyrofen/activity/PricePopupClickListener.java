/*
 * Opens the price dialog when a price-popup field built by FormResponseListener is clicked. The
 * dialog's choice goes to PriceSelectionListener, which writes it back into priceText.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.dialog.PriceDialog;

import ir.cyrofen.news.app.cyrofen.interfaces.OnClickDialogPricePopup;

class PricePopupClickListener implements  View.OnClickListener{
    final FormResponseListener formListener;
    final TextView priceText;

  PricePopupClickListener(FormResponseListener responseListener,TextView view) {
      formListener=responseListener;
      priceText=view;
    }

    @Override
    public void onClick(View v) {
      // Focus is cleared from the phone, description and title fields before the dialog opens.
      formListener.activity.phoneEdit.clearFocus();
      formListener.activity.descriptionEdit.clearFocus();
      formListener.activity.titleEdit.clearFocus();
      OnClickDialogPricePopup clickDialogPricePopup=new PriceSelectionListener(this);
     // The activity's pendingSelection is passed in as the dialog's current choice.
     // setCancelable(false) keeps back presses and outside touches from dismissing the dialog.
     Dialog priceDialog= new PriceDialog(formListener.activity.activity, clickDialogPricePopup, formListener.activity.pendingSelection);
      priceDialog.show();
      priceDialog.setCancelable(false);
    }
}
