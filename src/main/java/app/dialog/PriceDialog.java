/*
 * Lets the user choose how a price is given through four checkboxes (free, deal, exchange, or an
 * amount), kept mutually exclusive by the click handler rather than by a group widget. The amount
 * field is visible only while the amount option is selected. On submit the dialog passes a display
 * label and a stored value to the listener, then closes. initialType preselects an option: each of
 * the three keywords picks its box, and any other text is treated as an amount and placed in the
 * field.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.custom.EditTextWatcher;
import ir.cyrofen.news.app.cyrofen.interfaces.OnClickDialogPricePopup;

import java.text.NumberFormat;
import java.util.Locale;

public class PriceDialog extends Dialog implements
        View.OnClickListener {
    private CheckBox freeCheck;
    private CheckBox dealCheck;
    private CheckBox exchangeCheck;
    private CheckBox monyCheck;
    private EditText priceEdit;
    private TextView submitText;
    private AppCompatImageView closeImage;
    private Activity activity;
    private TextInputLayout monyLayout;
    private OnClickDialogPricePopup listener;
    /**
     * Must be non-null, because onCreate calls equals on it. Values other than "free", "deal" and
     * "exchange" become the initial amount text.
     */
    private String initialType;

    public PriceDialog(Activity activity, OnClickDialogPricePopup listener, String initialType) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.initialType = initialType;

    }


    private void bindViews() {
        freeCheck = (CheckBox) findViewById(R.id.chkFree);
        dealCheck = (CheckBox) findViewById(R.id.chkDeal);
        exchangeCheck = (CheckBox) findViewById(R.id.chkExchange);
        monyCheck = (CheckBox) findViewById(R.id.chkMony);
        priceEdit = (EditText) findViewById(R.id.edtMony);
        closeImage = (AppCompatImageView) findViewById(R.id.imgExitDialogAddComment);

        monyLayout = (TextInputLayout) findViewById(R.id.inputLayoutMony);

        submitText = (TextView) findViewById(R.id.txtAddComment);

        // The text in this field is later passed through EditTextWatcher.getRawValue before being
        // reported as the stored value.
        priceEdit.addTextChangedListener(new EditTextWatcher(priceEdit));

    }


    private void requestFocusOn(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Rejects an apostrophe first, then blank or whitespace-only text. On success it clears the
     * error line.
     */
    private boolean validatePrice() {

        if (priceEdit.getText().toString().contains("'")) {
            monyLayout.setError(activity.getString(R.string.error_edt_carocter));
            requestFocusOn(priceEdit);
            return false;
        }

        if (priceEdit.getText().toString().trim().isEmpty()) {
            monyLayout.setError(activity.getString(R.string.error_edt));
            requestFocusOn(priceEdit);
            return false;
        }

        monyLayout.setErrorEnabled(false);

        return true;
    }

    @Override
    public void onBackPressed() {
        if (isShowing()) {
            dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.txtAddComment:
                // The amount option is tested first. Because every checkbox click re-checks the
                // clicked box and clears the others, exactly one box is checked here. Clicking an
                // already checked box toggles it off, but the handler sets it back on.
                if (monyCheck.isChecked()) {
                      if (!validatePrice()) return;

                    String price = priceEdit.getText().toString();

                    // Plain digits are parsed and regrouped for the default locale. For example,
                    // "1500000" becomes "1,500,000" in an English locale, and then the fixed
                    // suffix is appended. The stored value is the raw field text.
                    if (price != null && price.trim().matches("^[0-9]*$")
                            && !price.equals("")) {
                        int phoneNum = Integer.parseInt(price);
                        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

                        String num = numberFormat.format(phoneNum);
                        price = EditTextWatcher.getRawValue(priceEdit.getText().toString());
                        num += " تومان ";
                        listener.onClick(num, price);
                    } else {
                        String value = EditTextWatcher.getRawValue(priceEdit.getText().toString());
                        listener.onClick(price + " تومان ", value);

                    }
                    dismiss();
                } else if (freeCheck.isChecked()) {
                    // Each fixed choice reports a fixed label and a keyword value. These are the
                    // same keywords onCreate accepts as initialType.
                    listener.onClick("رایگان", "free");
                    dismiss();
                } else if (dealCheck.isChecked()) {
                    listener.onClick("توافقی", "deal");
                    dismiss();
                } else if (exchangeCheck.isChecked()) {
                    listener.onClick("جهت معاوضه", "exchange");
                    dismiss();
                }
                break;
            case R.id.imgExitDialogAddComment:
                dismiss();
                break;
            // Each checkbox case checks the clicked box, clears the other three and shows or hides
            // the amount field. Hiding keeps the typed amount, so switching back restores it.
            case R.id.chkFree:
                freeCheck.setChecked(true);
                dealCheck.setChecked(false);
                exchangeCheck.setChecked(false);
                monyCheck.setChecked(false);
                priceEdit.setVisibility(View.GONE);
                monyLayout.setVisibility(View.GONE);
                break;
            case R.id.chkDeal:
                dealCheck.setChecked(true);
                freeCheck.setChecked(false);
                exchangeCheck.setChecked(false);
                monyCheck.setChecked(false);
                priceEdit.setVisibility(View.GONE);
                monyLayout.setVisibility(View.GONE);
                break;
            case R.id.chkExchange:
                exchangeCheck.setChecked(true);
                freeCheck.setChecked(false);
                dealCheck.setChecked(false);
                monyCheck.setChecked(false);
                priceEdit.setVisibility(View.GONE);
                monyLayout.setVisibility(View.GONE);
                break;
            case R.id.chkMony:
                monyCheck.setChecked(true);
                freeCheck.setChecked(false);
                dealCheck.setChecked(false);
                exchangeCheck.setChecked(false);
                priceEdit.setVisibility(View.VISIBLE);
                monyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Removes the title bar, sets the layout and sizes the window to full width and
     * wrapped height, centered on the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_price_popup_bazaar);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        //Initialization of views.
        bindViews();

        //======set on click=========================
        submitText.setOnClickListener(PriceDialog.this);
        // All four checkboxes route through onClick so the handler can enforce that only one is
        // selected.
        closeImage.setOnClickListener(this);
        freeCheck.setOnClickListener(this);
        dealCheck.setOnClickListener(this);
        exchangeCheck.setOnClickListener(this);
        monyCheck.setOnClickListener(this);

        // Applies the same per-option state as the click handler. The final branch also puts
        // initialType into the amount field, where the attached watcher sees it.
        if (initialType.equals("free")) {
            freeCheck.setChecked(true);
            dealCheck.setChecked(false);
            exchangeCheck.setChecked(false);
            monyCheck.setChecked(false);
            priceEdit.setVisibility(View.GONE);
            monyLayout.setVisibility(View.GONE);
        } else if (initialType.equals("deal")) {
            dealCheck.setChecked(true);
            freeCheck.setChecked(false);
            exchangeCheck.setChecked(false);
            monyCheck.setChecked(false);
            priceEdit.setVisibility(View.GONE);
            monyLayout.setVisibility(View.GONE);
        } else if (initialType.equals("exchange")) {
            exchangeCheck.setChecked(true);
            freeCheck.setChecked(false);
            dealCheck.setChecked(false);
            monyCheck.setChecked(false);
            priceEdit.setVisibility(View.GONE);
            monyLayout.setVisibility(View.GONE);
        } else {
            monyCheck.setChecked(true);
            freeCheck.setChecked(false);
            dealCheck.setChecked(false);
            exchangeCheck.setChecked(false);
            priceEdit.setVisibility(View.VISIBLE);
            monyLayout.setVisibility(View.VISIBLE);
            priceEdit.setText(initialType);
        }

    }



}
