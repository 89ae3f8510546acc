package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.model.customField.OptionBazaar;

import java.util.List;

/**
 * Records the chosen option key on the spinner's tag when the user picks an entry.
 */
class BazaarEditActivity$FormFieldsResponseListener$OptionSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BazaarEditActivity$FormFieldsResponseListener responseListener;
    final List options;
    final Spinner spinner;

    BazaarEditActivity$FormFieldsResponseListener$OptionSpinnerListener(BazaarEditActivity$FormFieldsResponseListener responseListener, List options, Spinner spinner) {
        this.responseListener = responseListener;
        this.options = options;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Nothing is recorded while the spinner shows the listed placeholder text, so an untouched
        // spinner keeps its "" tag.
        if (!((TextView) adapterView.getChildAt(0)).getText().equals("\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f")) {
            ((OptionBazaar) this.options.get(pos - 1)).setSelected(Boolean.valueOf(true));
            this.spinner.setTag(((OptionBazaar) this.options.get(pos - 1)).getOptionKey());
            ((TextView) adapterView.getChildAt(0)).setTextColor(this.responseListener.activity.getResources().getColor(R.color.primary_text));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
