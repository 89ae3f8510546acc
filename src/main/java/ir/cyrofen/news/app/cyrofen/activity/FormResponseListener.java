/*
 * Handles the server reply for a chosen bazaar category. On success it parses the JSON into the
 * activity's customFields and marks the category as selected. It then builds one input widget per
 * field into customOptionLayout, registering each in customViews. On failure it offers a retry
 * dialog whose callback calls loadCustomFields again with the url, categoryId, code and
 * categoryName kept here. The price, spinner and retry helpers reach back into the activity
 * through this listener's fields.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidnetworking.error.ANError;



import app.network.response.BazaarFieldsResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.CustomSpinnerAdapter;
import ir.cyrofen.news.app.cyrofen.custom.EditTextWatcher;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewBold;
import ir.cyrofen.news.app.cyrofen.model.customField.FieldBazaar;
import ir.cyrofen.news.app.cyrofen.model.customField.OptionBazaar;

import java.util.ArrayList;
import java.util.List;

import app.toast.CustomToast;
import com.androidnetworking.interfaces.StringRequestListener;
class FormResponseListener implements StringRequestListener {
    /**
     * The request arguments are stored so each retry callback can repeat the same loadCustomFields
     * call unchanged.
     */
    final
    BazaarAddActivity activity;
    final
    String categoryName;
    final
    int categoryId;
    final
    String url;
    final int code;

    FormResponseListener(BazaarAddActivity activity2, String categoryName, int categoryId, String url, int code) {
        this.activity = activity2;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.url = url;
        this.code = code;
    }

    /**
     * The loading dialog is dismissed before any branch, so a cancelled request ends with no
     * dialog at all.
     */
    @Override
    public void onError(ANError anError) {
        activity.loadingDialog.dismissWithAnimation();
        // A nonzero error code is shown in the dialog text, for example 500. This is the only
        // branch passing true to showRetryDialog. A zero code is instead classified by its error
        // detail string.
        if (anError.getErrorCode() != 0) {
            G.showRetryDialog(activity.activity, "خطا در سرور( خطا " + anError.getErrorCode() + ")", true,
                    new RetryOnServerErrorCallback(this)
            );
        } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
            G.showRetryDialog(activity.activity, "خطا در اتصال اینترنت",false, new RetryOnConnectionErrorCallback(this));
        } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
            // A detail of requestCancelledError gets no dialog. Any other detail gets the generic
            // message.
            G.showRetryDialog(activity.activity, "خطای غیر منتظره رخ داد",false,new RetryOnUnexpectedErrorCallback(this));
        }
    }

    @Override
    public void onResponse(String s) {
        activity.loadingDialog.dismissWithAnimation();

        try {

            // Parse failures, and any exception while building views, land in the catch below.
            activity.customFields = G.getGson().fromJson(s, BazaarFieldsResponse.class);

            // When the parsed error flag is true, nothing else changes: the category text, its tag
            // and the form stay as they were.
            if (!activity.customFields.getError()) {
                activity.categorySelected = true;
                activity.categoryText.setText(categoryName);
                // The category id is kept as the tag of categoryText, next to the shown name.
                activity.categoryText.setTag(categoryId);
                // Clearing pendingSelection makes the new form's price dialog open with no
                // preselected value.
                activity.pendingSelection = "";
                // With no fields, the card is hidden and the loop below adds nothing.
                if (activity.customFields.getCustomField().size() == 0) {
                    activity.customOptionCard.setVisibility(View.GONE);
                } else {
                    activity.customOptionCard.setVisibility(View.VISIBLE);
                }
                // Each field gets a bold title, then one widget chosen by its type string. Types
                // are compared exactly, so a type other than price-popup, S, R, C, T or L gets
                // only a title and no customViews entry. Each recognised field adds exactly one
                // view to customViews, in field order.
                for (int j = 0; j < activity.customFields.getCustomField().size(); j++) {
                    FieldBazaar field = activity.customFields.getCustomField().get(j);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = 8;
                    lp.leftMargin = 8;
                    lp.bottomMargin = 4;
                    lp.topMargin = 4;

                    MyTextViewBold fieldName = new MyTextViewBold(activity.activity);
                    fieldName.setTextSize(16);
                    fieldName.setPadding(0, 4, 0, 0);
                    fieldName.setGravity(Gravity.RIGHT);
                    // When the user helper's mode is true the title is white; otherwise it uses
                    // primary_text.
                    if (G.getUserHelper().getMode()) {
                        fieldName.setTextColor(ContextCompat.getColor(activity.activity, R.color.white));
                    } else {
                        fieldName.setTextColor(activity.getResources().getColor(R.color.primary_text));
                    }

                    fieldName.setText(field.getTitle());
                    activity.customOptionLayout.addView(fieldName, lp);

                    // A price-popup field is a TextView filled only by the price dialog opened on
                    // click. The shown text is the chosen item and the tag is its key.
                    if (field.getType().equals("price-popup")) {
                        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.topMargin = 4;
                        param.bottomMargin = 8;
                        param.rightMargin = 8;
                        param.leftMargin = 8;
                        TextView priceText = new TextView(activity.activity);
                        priceText.setBackground(activity.getResources().getDrawable(R.drawable.rounded_edittext));
                        priceText.setMinHeight(60);
                        priceText.setPadding(18, 18, 18, 18);
                        priceText.setTextSize(18);
                        priceText.setHint("مقدار مورد نظر را وارد کنید");
                        priceText.setSingleLine();
                        priceText.setTextColor(activity.getResources().getColor(R.color.primary_text));
                        priceText.setMaxLines(1);

                        // The listener gets this FormResponseListener so it can reach the
                        // activity's edit fields and pendingSelection.
                        priceText.setOnClickListener(new PricePopupClickListener(this, priceText));
                        activity.customViews.add(priceText);
                        activity.customOptionLayout.addView(priceText, param);
                    }

                    if (field.getType().equals("S")) {
                        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.topMargin = 4;
                        param.bottomMargin = 8;
                        // The raw list holds OptionBazaar items, and their option values become
                        // the spinner labels in list order.
                        final List options = field.getOptions();
                        final List<String> list = new ArrayList<String>();
                        for (int i = 0; i < options.size(); i++) {
                            list.add(((OptionBazaar) options.get(i)).getOptionValue());
                        }
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.activity, R.layout.spiner_row, list);
                        Spinner spinner = new Spinner(activity.activity);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setPrompt("Select your favorite Planet!");
                        spinner.setGravity(Gravity.CENTER);
                        activity.customViews.add(spinner);
                        spinner.setAdapter(adapter);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The displayed adapter is a CustomSpinnerAdapter wrapping the plain one.
                        // SpinnerSelectionListener treats spinner positions as one ahead of
                        // options, so position 1 maps to options.get(0).
                        spinner.setAdapter(new CustomSpinnerAdapter(adapter, R.layout.spiner_row, activity.activity));
                        spinner.setPadding(0, 4, 0, 0);
                        // Passing false selects the first row without animation.
                        spinner.setSelection(0, false);
                        // An empty tag marks that no option is chosen. SpinnerSelectionListener
                        // replaces it with the selected option's key.
                        spinner.setTag("");
                        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this,options,spinner));
                        activity.customOptionLayout.addView(spinner, param);
                    }
                    if (field.getType().equals("R")) {
                        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.topMargin = 4;
                        param.bottomMargin = 8;
                        final List options = field.getOptions();
                        // Each radio button carries its option key as tag and shows the option
                        // value. The first button is checked, so an R field with any options
                        // starts with its first option chosen.
                        RadioGroup radioGroup = new RadioGroup(activity.activity);
                        activity.customViews.add(radioGroup);
                        for (int i = 0; i < options.size(); i++) {
                            final RadioButton radioButton = new RadioButton(activity.activity);
                            radioGroup.addView(radioButton, param);
                            if (i == 0) {
                                radioButton.setChecked(true);
                            }
                            radioButton.setGravity(Gravity.RIGHT);
                            radioButton.setLayoutParams(param);
                            radioButton.setPadding(0, 4, 0, 0);
                            radioButton.setTag(((OptionBazaar) options.get(i)).getOptionKey());
                            radioButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            radioButton.setText(((OptionBazaar) options.get(i)).getOptionValue());
                            // The group's change listener looks up the checked button by id and
                            // reads its tag to get the option key.
                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    String selectedOptionKey = group.findViewById(checkedId).getTag().toString();
                                }
                            });
                        }
                        activity.customOptionLayout.addView(radioGroup, param);
                    }
                    if (field.getType().equals("C")) {
                        final List options = field.getOptions();
                        // Check boxes stack vertically inside one LinearLayout. Each is tagged
                        // with its option key, and none starts checked.
                        LinearLayout checkBoxGroup = new LinearLayout(activity.activity);
                        checkBoxGroup.setOrientation(LinearLayout.VERTICAL);
                        activity.customViews.add(checkBoxGroup);
                        for (int i = 0; i < options.size(); i++) {
                            // Each option gets its own checkbox in the field's group, which is the
                            // field's one entry in customViews.
                            CheckBox newCheckBox = new CheckBox(activity.activity);
                            newCheckBox.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            newCheckBox.setTag(((OptionBazaar) options.get(i)).getOptionKey());
                            final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.topMargin = 8;
                            param.bottomMargin = 16;
                            newCheckBox.setPadding(0, 4, 0, 0);
                            newCheckBox.setTag(((OptionBazaar) (options.get(i))).getOptionKey());
                            String optionValue = ((OptionBazaar) (options.get(i))).getOptionValue();
                            newCheckBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String clickedItemTag = v.getTag().toString();
                                }
                            });
                            newCheckBox.setText(optionValue);
                            checkBoxGroup.addView(newCheckBox, param);

                        }
                        activity.customOptionLayout.addView(checkBoxGroup, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // T and L fields share one EditText setup that differs only in input type. An
                    // EditTextWatcher is attached to each.
                    if (field.getType().equals("T") || field.getType().equals("L")) {
                        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        param.topMargin = 4;
                        param.bottomMargin = 8;
                        param.rightMargin = 8;
                        param.leftMargin = 8;
                        EditText editText = new EditText(activity.activity);
                        editText.setBackground(activity.getResources().getDrawable(R.drawable.rounded_edittext));
                        editText.setMinHeight(60);
                        editText.setPadding(18, 18, 18, 18);
                        editText.setTextSize(12);
                        editText.setHint("مقدار مورد نظر را وارد کنید");
                        editText.addTextChangedListener(new EditTextWatcher(editText));
                        // An "L" field takes text input; a "T" field takes numeric input.
                        if (field.getType().equals("L")) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        editText.setTextColor(activity.getResources().getColor(R.color.primary_text));
                        editText.setSingleLine();
                        editText.setMaxLines(1);
                        activity.customViews.add(editText);
                        activity.customOptionLayout.addView(editText, param);
                    }

                }

            }
        } catch (Exception e) {
            // Whatever step failed, the error toast shows the exception message after the prefix
            // Json error.
            e.printStackTrace();
            CustomToast.makeError(activity.activity, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
