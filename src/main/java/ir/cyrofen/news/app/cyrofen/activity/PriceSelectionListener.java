/*
 * Receives the price dialog's choice and writes it into the price field. The text is shown, and
 * the key becomes both the field's tag and the activity's pendingSelection, so the next dialog
 * opens with it. Any error mark on the field is cleared.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import ir.cyrofen.news.app.cyrofen.interfaces.OnClickDialogPricePopup;

class PriceSelectionListener implements OnClickDialogPricePopup {
    final PricePopupClickListener popupListener;

    PriceSelectionListener(PricePopupClickListener clickListener) {
        popupListener=clickListener;
    }

    @Override
    public void onClick(String selectedItemText, String clickedItemTag) {
        popupListener.priceText.setText(selectedItemText);
        popupListener.priceText.setTag(clickedItemTag);
        popupListener.formListener.activity.pendingSelection =clickedItemTag;
        popupListener.priceText.setError(null);
    }
}
