package ir.cyrofen.news.app.cyrofen.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Groups the digits of a number typed into the EditText by thousands ("1500000" shows as "1,500,000").
 * Text that is not a number is left as typed. getRawValue gives the number back without the commas.
 */
public class EditTextWatcher implements TextWatcher {

    private final EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public static String getRawValue(String text) {
        String raw = text.replace(",", "");
        return raw.matches("[0-9]+") ? raw : text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String raw = getRawValue(s.toString());
        if (!raw.matches("[0-9]+") || raw.length() > 18) {
            return;
        }
        String formatted = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(Long.parseLong(raw));
        if (!formatted.equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
