/*
 * Text view that applies the typeface FontLoader returns for is_mobile_bold.ttf from both its code
 * and XML constructors, and normalizes each setText string with TextNormalizer.
 */
package ir.cyrofen.news.app.cyrofen.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.p.TextNormalizer;

public class MyTextViewMobileBold extends AppCompatTextView {
    public MyTextViewMobileBold(Context context) {
        super(context);
        applyFont(context);
    }

    public MyTextViewMobileBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Layout previews skip the asset load.
        if (!isInEditMode()) {
            Typeface typeface = FontLoader.getInstance(context,"fonts/is_mobile_bold.ttf").getTypeface();
            setTypeface(typeface);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The superclass constructor also calls setText, so text set in XML is normalized too;
        // null is passed through unchanged.
        if (text != null)
            text = TextNormalizer.normalize(text.toString());

        super.setText(text,type);
    }
}
