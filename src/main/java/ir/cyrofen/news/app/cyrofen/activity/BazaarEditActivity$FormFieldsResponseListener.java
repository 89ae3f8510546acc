package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidnetworking.error.ANError;

import d.a.f.p;

import shared.app.base.core.common.response.CustomFieldResponse;

import app.toast.e_2;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.CustomSpinnerAdapter;
import ir.cyrofen.news.app.cyrofen.custom.EditTextWatcher;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewBold;
import ir.cyrofen.news.app.cyrofen.model.customField.FieldBazaar;
import ir.cyrofen.news.app.cyrofen.model.customField.OptionBazaar;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the response that defines a category's custom form fields. It builds one input view per
 * field, and its retry actions reload the same request.
 */
class BazaarEditActivity$FormFieldsResponseListener implements p {
    final BazaarEditActivity activity;
    final String categoryName;
    final int categoryId;    final String optionsUrl;
    final int selectedIndex;

    BazaarEditActivity$FormFieldsResponseListener(BazaarEditActivity activity, String categoryName, int categoryId, String optionsUrl, int selectedIndex) {
        this.activity = activity;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.optionsUrl = optionsUrl;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void a(ANError anError) {
        this.activity.loadingDialog.dismissWithAnimation();
        String tag = BazaarEditActivity.TAG;
        String str = "onError: " + anError.d();
        if (anError.getErrorCode() != 0) {
            // The boolean argument differs between the server-error case and the other retry
            // cases.
            G.showRetryDialog(this.activity.activity, "\u062e\u0637\u0627 \u062f\u0631 \u0633\u0631\u0648\u0631( \u062e\u0637\u0627 " + anError.getErrorCode() + ")", true, new BazaarEditActivity$FormFieldsResponseListener$ServerErrorRetryAction(this));
        } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
            G.showRetryDialog(this.activity.activity, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", false, new BazaarEditActivity$FormFieldsResponseListener$ConnectionErrorRetryAction(this));
        } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
            G.showRetryDialog(this.activity.activity, "\u062e\u0637\u0627\u06cc \u063a\u06cc\u0631 \u0645\u0646\u062a\u0638\u0631\u0647 \u0631\u062e \u062f\u0627\u062f", false, new BazaarEditActivity$FormFieldsResponseListener$UnexpectedErrorRetryAction(this));
        }
    }


    /**
     * The category is marked chosen and shown only when the parsed response reports no error. Any
     * exception during parsing or view building ends in a toast.
     */
    @Override
    public void b(String response) {
        String tag = BazaarEditActivity.TAG;
        String str = "onResponse: " + response;
        this.activity.loadingDialog.dismissWithAnimation();
        try {
            this.activity.fieldResponse = G.jsonParser().fromJson(response, CustomFieldResponse.class);
            if (!this.activity.fieldResponse.isError()) {
                BazaarEditActivity bazaarEditActivity = this.activity;
                bazaarEditActivity.categoryChosen = true;
                bazaarEditActivity.categoryText.setText(this.categoryName);
                this.activity.categoryText.setTag(Integer.valueOf(this.categoryId));
                // A new category starts with no price picked, so the price popup opens empty.
                this.activity.selectedPrice = "";
                // With no fields the whole card is hidden. Fields still loop zero times below.
                if (this.activity.fieldResponse.getFields().size() == 0) {
                    BazaarEditActivity bazaarEditActivity2 = this.activity;
                    bazaarEditActivity2.customOptionCard.setVisibility(View.GONE);
                } else {
                    BazaarEditActivity bazaarEditActivity3 = this.activity;
                    bazaarEditActivity3.customOptionCard.setVisibility(View.VISIBLE);
                }
                // Views are added to customOptionLayout and customViews in field order. Each input
                // is added to customViews right after its title label, so code that reads the
                // values back can pair them by position.
                for (int i = 0; i < this.activity.fieldResponse.getFields().size(); i++) {
                    final FieldBazaar fieldBazaar = this.activity.fieldResponse.getFields().get(i);
                    LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    p.rightMargin = 8;
                    p.leftMargin = 8;
                    p.bottomMargin = 4;
                    p.topMargin = 4;
                    TextView textView = new MyTextViewBold(this.activity.activity);
                    textView.setTextSize(16.0f);
                    textView.setPadding(0, 4, 0, 0);
                    // Gravity 5 is Gravity.RIGHT, which right-aligns the label.
                    textView.setGravity(5);
                    if (G.themeHelper().isDarkTheme()) {
                        BazaarEditActivity bazaarEditActivity4 = this.activity;
                        textView.setTextColor(ContextCompat.getColor(bazaarEditActivity4.activity, R.color.white));
                    } else {
                        textView.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
                    }
                    textView.setText(fieldBazaar.getTitle());
                    this.activity.customOptionLayout.addView(textView, p);

                    // Price field: a read-only TextView that opens PriceDialog when tapped. The
                    // picked key is kept in its tag and in activity.selectedPrice.
                    if (fieldBazaar.getType().equals("price-popup")) {

                        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        p.topMargin = 4;
                        p.bottomMargin = 8;
                        p.rightMargin = 8;
                        p.leftMargin = 8;
                        TextView price_edit = new TextView(this.activity.activity);
                        price_edit.setBackground(this.activity.getResources().getDrawable(R.drawable.rounded_edittext));
                        price_edit.setMinHeight(60);
                        price_edit.setPadding(18, 18, 18, 18);
                        price_edit.setTextSize(18);
                        price_edit.setHint("\u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");

                        price_edit.setSingleLine();
                        price_edit.setTextColor(activity.getResources().getColor(R.color.primary_text));
                        price_edit.setMaxLines(1);
                        price_edit.setOnClickListener(new BazaarEditActivity$FormFieldsResponseListener$PricePopupOpenListener(this, price_edit));
                        activity.customViews.add(price_edit);
                        this.activity.customOptionLayout.addView(price_edit, p);

                    }

                    // "S" is a dropdown. The chosen option key is kept in the spinner's tag, which
                    // starts as "" until the user picks something.
                    if (fieldBazaar.getType().equals("S")) {
                        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        p.topMargin = 4;
                        p.bottomMargin = 8;
                        List<OptionBazaar> options = fieldBazaar.getOptions();
                        ArrayList<String> item = new ArrayList();
                        for (int k = 0; k < options.size(); k++) {
                            item.add(options.get(k).getOptionValue());
                        }
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this.activity.activity, R.layout.spiner_row, item);
                        Spinner spinner = new Spinner(this.activity.activity);
                        // 17367049 is android.R.layout.simple_spinner_dropdown_item.
                        spinnerAdapter.setDropDownViewResource(17367049);
                        spinner.setPrompt("Select your favorite Planet!");
                        activity.customViews.add(spinner);
                        spinner.setAdapter(spinnerAdapter);
                        spinnerAdapter.setDropDownViewResource(17367049);
                        // CustomSpinnerAdapter wraps the plain adapter, and it replaces the
                        // adapter set just above.
                        spinner.setAdapter(new CustomSpinnerAdapter(spinnerAdapter, R.layout.spiner_row, this.activity.activity));
                        spinner.setPadding(0, 4, 0, 0);
                        // Passing false for animate sets the initial position without animation.
                        spinner.setSelection(0, false);
                        spinner.setTag("");

                        spinner.setOnItemSelectedListener(new BazaarEditActivity$FormFieldsResponseListener$OptionSpinnerListener(this, options, spinner));
                        this.activity.customOptionLayout.addView(spinner, p);
                    }
                    // "R" is a radio group. The first option is checked, so the group always has a
                    // value, and each button's tag holds its option key.
                    if (fieldBazaar.getType().equals("R")) {
                        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        p.topMargin = 4;
                        p.bottomMargin = 8;
                        final List<OptionBazaar> options2 = fieldBazaar.getOptions();
                        RadioGroup radioGroup = new RadioGroup(this.activity.activity);
                        activity.customViews.add(radioGroup);

                        for (int k2 = 0; k2 < options2.size(); k2++) {
                            RadioButton radioButton = new RadioButton(this.activity.activity);
                            radioGroup.addView(radioButton, p);

                            if (k2 == 0) {
                                radioButton.setChecked(true);
                            }
                            radioButton.setLayoutParams(p);
                            radioButton.setGravity(5);
                            radioButton.setPadding(0, 4, 0, 0);
                            radioButton.setTag(options2.get(k2).getOptionKey());
                            radioButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            radioButton.setText(options2.get(k2).getOptionValue());
                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    group.findViewById(checkedId).getTag().toString();
                                }
                            });
                        }

                        this.activity.customOptionLayout.addView(radioGroup, p);
                    }
                    // "C" is checkboxes, one per option, and each tag holds the option key. An
                    // option whose value equals the listed string, ignoring case, gets no box.
                    if (fieldBazaar.getType().equals("C")) {
                        List<OptionBazaar> options3 = fieldBazaar.getOptions();
                        for (int k3 = 0; k3 < options3.size(); k3++) {
                            if (!options3.get(k3).getOptionValue().equalsIgnoreCase("\u0646\u0647")) {
                                CheckBox checkBox = new CheckBox(this.activity.activity);
                                checkBox.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                activity.customViews.add(checkBox);
                                checkBox.setTag(options3.get(k3).getOptionKey());
                                p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                p.topMargin = 8;
                                p.bottomMargin = 16;
                                checkBox.setPadding(0, 4, 0, 0);
                                checkBox.setTag(options3.get(k3).getOptionKey());
                                String optionValue = options3.get(k3).getOptionValue();
                                checkBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        view.getTag().toString();
                                    }
                                });
                                checkBox.setText(optionValue);
                                this.activity.customOptionLayout.addView(checkBox, p);
                            }
                        }
                    }
                    // "T" is a single-line text input, filtered through EditTextWatcher.
                    if (fieldBazaar.getType().equals("T")) {
                        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        p.topMargin = 4;
                        p.bottomMargin = 8;
                        p.rightMargin = 8;
                        p.leftMargin = 8;
                        EditText editText = new EditText(this.activity.activity);
                        editText.setBackground(this.activity.getResources().getDrawable(R.drawable.rounded_edittext));
                        editText.setMinHeight(60);
                        editText.setPadding(18, 18, 18, 18);
                        editText.setTextSize(12);
                        editText.setHint("\u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        editText.addTextChangedListener(new EditTextWatcher(editText));
                        if (fieldBazaar.getType().equals("L")) {
                            // Input type 1 is TYPE_CLASS_TEXT, and 2 is TYPE_CLASS_NUMBER.
                            editText.setInputType(1);
                        } else {
                            editText.setInputType(2);
                        }
                        editText.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
                        editText.setSingleLine();
                        editText.setMaxLines(1);
                        this.activity.customViews.add(editText);
                        this.activity.customOptionLayout.addView(editText, p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e_2.b(this.activity.activity, "Json error: " + e.getMessage(), 1).show();
        }
    }
}
