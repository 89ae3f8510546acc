/*
 * Text view that sets the bold typeface FontLoader returns for the IRAN-Sans-Bold.ttf asset and
 * passes each string given to setText through TextNormalizer first. Both constructors apply the
 * font.
 */
package ir.cyrofen.news.app.cyrofen.custom.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.p.TextNormalizer;

public class MyTextViewBold extends AppCompatTextView {
    public MyTextViewBold(Context context) {
        super(context);
        applyFont(context);
    }

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Layout editor previews skip FontLoader and keep the default typeface.
        if (!isInEditMode()) {
            Typeface typeface = FontLoader.getInstance(context,"fonts/IRAN-Sans-Bold.ttf").getTypeface();
            setTypeface(typeface);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null passes through unchanged; other text is flattened to a String before normalizing.
        if (text != null)
            text = TextNormalizer.normalize(text.toString());

        super.setText(text,type);
    }
}
