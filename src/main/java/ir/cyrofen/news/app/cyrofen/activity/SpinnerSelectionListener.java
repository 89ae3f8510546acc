/*
 * Keeps a spinner field's chosen option in sync. On each selection it clears every option's
 * selected flag. It then marks the chosen OptionBazaar and stores its key in the spinner's tag, or
 * stores an empty tag when the placeholder row is shown.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.model.customField.OptionBazaar;

import java.util.List;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final FormResponseListener formListener;
    final List options;
    final Spinner spinner;

    SpinnerSelectionListener(FormResponseListener responseListener,List list,Spinner spinner) {
        formListener = responseListener;
        options=list;
        this.spinner=spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // All flags are reset first, so at most one option of this field is marked selected.
        for (Object option : options) {
            ((OptionBazaar) option).setSelected(false);
        }
        // The shown row is read from the spinner's first child. When it is not the placeholder
        // text, positions are offset by one, so position 3 selects options.get(2), and the shown
        // text switches to the primary_text color.
        if (!((TextView) parent.getChildAt(0)).getText().equals("انتخاب کنید")) {
            ((OptionBazaar) options.get(position - 1)).setSelected(true);
            spinner.setTag(((OptionBazaar) (options.get(position - 1))).getOptionKey());
            ((TextView) parent.getChildAt(0)).setTextColor(formListener.activity.getResources().getColor(R.color.primary_text));
        } else {
            spinner.setTag("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
