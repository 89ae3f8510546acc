/*
 * Text view, built only from XML attributes, that uses the medium typeface FontLoader returns for
 * IRAN-Sans-Medium.ttf and routes every setText string through TextNormalizer first.
 */
package ir.cyrofen.news.app.cyrofen.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.p.TextNormalizer;

public class MyTextViewMedium extends AppCompatTextView {
    public MyTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Skipped in the layout editor, where the default typeface stays.
        if (!isInEditMode()) {
            Typeface typeface = FontLoader.getInstance(context,"fonts/IRAN-Sans-Medium.ttf").getTypeface();
            setTypeface(typeface);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text reaches the superclass untouched; other text is normalized as a String.
        if (text != null)
            text = TextNormalizer.normalize(text.toString());

        super.setText(text,type);
    }
}
