package app.toast;

import ir.cyrofen.app.R;

/**
 * Colour resource ids that CustomToast uses: the frame colour of each type and the text colour.
 */
public final class ColorIds {
    public final static int defaultColor = R.color.toast_default_color;
    public final static int errorColor = R.color.toast_error_color;
    public final static int successColor = R.color.toast_success_color;
    public final static int warningColor = R.color.toast_warning_color;
    public final static int textColor = R.color.toast_text_color;
}
