/*
 * getInstance is the only way to get a loader. It caches one per asset path in a static map, so
 * each path is read at most once per process. synchronized keeps two threads from loading the same
 * path at once.
 */
package ir.cyrofen.news.app.cyrofen.helper.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font of the assets once and keeps it; a font that cannot be loaded gives the default
 * typeface.
 */
public class FontLoader {

    private static final Map<String, FontLoader> cache = new HashMap<>();

    private final Typeface typeface;

    private FontLoader(Typeface typeface) {
        this.typeface = typeface;
    }

    public static synchronized FontLoader getInstance(Context context, String assetPath) {
        FontLoader loader = cache.get(assetPath);
        if (loader == null) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // The fallback is cached as well, so a failing asset path is not tried again.
                typeface = Typeface.DEFAULT;
            }
            loader = new FontLoader(typeface);
            cache.put(assetPath, loader);
        }
        return loader;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
