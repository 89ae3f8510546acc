package ir.cyrofen.news.app.cyrofen.interfaces;

/**
 * Called by ConfirmDialog when its confirm button is tapped, with the button's value.
 */
public interface setMyMatrialDialogClickListener {
    void OnClickDialog(int which);
}
