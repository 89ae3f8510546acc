/*
 * Provides helpers that resolve colors and drawables, set view backgrounds across API levels, and
 * tint the toast frame and icons.
 */
package app.toast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

final class ToastUtils {
    static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    static Drawable getDrawable(Context context, int id) {
        // AppCompatResources also resolves vector drawables on older API levels.
        return AppCompatResources.getDrawable(context, id);
    }

    static void setBackground(View view, Drawable drawable) {
        // setBackground exists only from API 16, so older devices use the deprecated method
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    static Drawable getTintedNinePatch(Context context, int color) {
        // The frame resource must be a nine-patch, or this cast throws ClassCastException.
        final NinePatchDrawable ninePatch = (NinePatchDrawable) getDrawable(context, DrawableIds.toastFrame);
        return tint(ninePatch, color);
    }

    static Drawable tint(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha shape and fills it with the color. The same instance
        // is changed in place and returned.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
