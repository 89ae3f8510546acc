package app.toast;

import ir.cyrofen.app.R;

/**
 * Drawable resource ids that CustomToast uses: the frame (a nine-patch) and the icon of each type.
 */
public final class DrawableIds {
    public final static int toastFrame = R.drawable.toast_frame;
    public final static int defaultIcon = R.drawable.ic_toast_default;
    public final static int errorIcon = R.drawable.ic_toast_error;
    public final static int successIcon = R.drawable.ic_toast_success;
    public final static int warningIcon = R.drawable.ic_toast_warning;
}
