/*
 * Builds toasts with a custom layout made of a frame background, an optional icon and styled
 * message text, with preset factories for default, error, success and warning looks. Every factory
 * goes through buildToast, which inflates the layout, tints the frame with the background color
 * and the icon with the text color, then applies the shared typeface and text size. The settings
 * are static fields shared by all toasts, and currentToast holds the toast built last while
 * replacement is off. Toasts are returned without being shown, so the caller must call show().
 */
package app.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("InflateParams")
public class CustomToast {

    /**
     * Condensed sans-serif typeface, resolved once when the class loads.
     */
    private static final Typeface condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    private static Typeface typeface = condensedTypeface;
    /**
     * Message size in scaled pixels, so it follows the user's font-size setting.
     */
    private static int textSize = 16;

    /**
     * When true, the icon passed to buildToast is recolored to the text color.
     */
    private static boolean tintIcons = true;
    private static boolean replaceToast = true;

    /**
     * Written only while replaceToast is false. It then holds the last built toast so the next
     * build can cancel it.
     */
    private static Toast currentToast = null;

    @SuppressLint("ShowToast")
    public static Toast buildToast(Context context, CharSequence message, Drawable icon, int backgroundColor, int textColor, int duration, boolean withIcon, boolean shouldTint) {
        // makeText is called with empty text only to create a toast that carries the duration. Its
        // view is replaced by the custom layout further down.
        final Toast toast = Toast.makeText(context, "", duration);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given because the toast owns this view, which is why the class suppresses
        // InflateParams.
        final View layout = inflater.inflate(LayoutIds.layout, null);

        final ImageView toastIcon = layout.findViewById(ViewIds.icon);
        final TextView toastTextView = layout.findViewById(ViewIds.message);

        // With shouldTint, the frame nine-patch is recolored to backgroundColor. Without it, the
        // frame keeps its own colors and backgroundColor is ignored.
        final Drawable background = shouldTint ? ToastUtils.getTintedNinePatch(context, backgroundColor) : ToastUtils.getDrawable(context, DrawableIds.toastFrame);
        ToastUtils.setBackground(layout, background);

        if (withIcon) {
            // An icon is required only when withIcon is true. Without the icon flag, the icon view
            // is hidden and icon may be null.
            if (icon == null) {
                throw new IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true");
            }
            // The tint changes the caller's drawable itself, not a copy.
            if (tintIcons) ToastUtils.tint(icon, textColor);
            ToastUtils.setBackground(toastIcon, icon);
        } else {
            toastIcon.setVisibility(View.GONE);
        }

        toastTextView.setText(message);
        toastTextView.setTextColor(textColor);
        toastTextView.setTypeface(typeface);
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        toast.setView(layout);

        // When the flag is off, the previously built toast is cancelled and replaced by this one
        if (!replaceToast) {
            if (currentToast != null) currentToast.cancel();
            currentToast = toast;
        }
        return toast;
    }

    public static Toast makeDefault(Context context, CharSequence message, int duration) {
        return makeDefaultWithIcon(context, message, duration, true);
    }

    /**
     * Every factory passes shouldTint as true and uses the shared text color, so the four looks
     * differ only in their icon and frame color resources.
     */
    public static Toast makeDefaultWithIcon(Context context, CharSequence message, int duration, boolean withIcon) {
        return buildToast(context, message, ToastUtils.getDrawable(context, DrawableIds.defaultIcon), ToastUtils.getColor(context, ColorIds.defaultColor), ToastUtils.getColor(context, ColorIds.textColor), duration, withIcon, true);
    }

    public static Toast makeError(Context context, CharSequence message, int duration) {
        return makeErrorWithIcon(context, message, duration, true);
    }

    public static Toast makeErrorWithIcon(Context context, CharSequence message, int duration, boolean withIcon) {
        return buildToast(context, message, ToastUtils.getDrawable(context, DrawableIds.errorIcon), ToastUtils.getColor(context, ColorIds.errorColor), ToastUtils.getColor(context, ColorIds.textColor), duration, withIcon, true);
    }

    public static Toast makeSuccess(Context context, CharSequence message, int duration) {
        return makeSuccessWithIcon(context, message, duration, true);
    }

    public static Toast makeSuccessWithIcon(Context context, CharSequence message, int duration, boolean withIcon) {
        return buildToast(context, message, ToastUtils.getDrawable(context, DrawableIds.successIcon), ToastUtils.getColor(context, ColorIds.successColor), ToastUtils.getColor(context, ColorIds.textColor), duration, withIcon, true);
    }

    public static Toast makeWarning(Context context, CharSequence message, int duration) {
        return makeWarningWithIcon(context, message, duration, true);
    }

    public static Toast makeWarningWithIcon(Context context, CharSequence message, int duration, boolean withIcon) {
        return buildToast(context, message, ToastUtils.getDrawable(context, DrawableIds.warningIcon), ToastUtils.getColor(context, ColorIds.warningColor), ToastUtils.getColor(context, ColorIds.textColor), duration, withIcon, true);
    }
}
