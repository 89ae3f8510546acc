/*
 * Shows the given message as a short Toast on the supplied Context.
 */
package app.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ExceptionHelper {

    public static void showToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }
}
