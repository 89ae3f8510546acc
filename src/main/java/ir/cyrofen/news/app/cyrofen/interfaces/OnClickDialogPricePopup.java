package ir.cyrofen.news.app.cyrofen.interfaces;

/**
 * Result of PriceDialog: the label to show and the value to send ("free", "deal", "exchange" or digits).
 */
public interface OnClickDialogPricePopup {
    void onClick(String label, String value);
}
