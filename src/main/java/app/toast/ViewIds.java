/*
 * Holds the ids of the icon view and the message view inside the toast layout.
 */
package app.toast;

public final class ViewIds {
    public final static int icon = 0x7f0a0453; // ImageView
    public final static int message = 0x7f0a0455; // TextView
}
