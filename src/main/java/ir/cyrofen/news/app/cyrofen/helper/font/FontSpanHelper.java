package ir.cyrofen.news.app.cyrofen.helper.font;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Wraps a text in a span that draws it with the given typeface, for dialogs and titles that take
 * a CharSequence.
 */
public class FontSpanHelper {

    public static CharSequence applyTypeface(Typeface typeface, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
