package ir.cyrofen.news.app.cyrofen.custom.imageview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that adjusts its bounds to keep the drawable's aspect ratio.
 */
public class AdjustableImageView extends AppCompatImageView {

    public AdjustableImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }
}
