/*
 * Holds the layout resource id that buildToast inflates for each toast.
 */
package app.toast;

public final class LayoutIds {
    public final static int layout = 0x7f0d0117;
}
