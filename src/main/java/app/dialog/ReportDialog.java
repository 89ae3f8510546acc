/*
 * Collects a free-text report about a news item and posts it with the report type, the news id and
 * the current user id if one is logged in. The text is checked only on submit: it must have no
 * apostrophe, must not be blank and must be at least 10 characters long. The dialog closes as soon
 * as the request is sent, so the result is shown through the activity as a success dialog or a
 * toast. Clicks are debounced by one second, and the keyboard is hidden before submitting or
 * closing.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.textfield.TextInputLayout;

import app.network.response.ReportResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.HashMap;
import java.util.Map;

public class ReportDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = ReportDialog.class.getSimpleName();
    private TextView submitText;
    private AppCompatImageView closeImage;
    private Activity activity;
    private TextInputLayout reportLayout;
    private EditText reportEdit;
    /**
     * A null reportType is sent as an empty string. newsId is sent unchanged.
     */
    private String reportType, newsId;
    /**
     * Elapsed-realtime stamp of the last accepted click, used by onClick to drop clicks less than
     * one second apart.
     */
    private long lastClickTime = 0;


    public ReportDialog(Activity activity, String reportType, String newsId) {
        super(activity);
        this.activity = activity;
        this.reportType = reportType;
        this.newsId = newsId;
    }

    /**
     * Posts the form fields at medium priority, tagged with the class name. The listener receives
     * the body as a raw string asynchronously.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener callback) {

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }


    private void bindViews() {
        closeImage = (AppCompatImageView) findViewById(R.id.imgBack);
        reportEdit = (EditText) findViewById(R.id.edtReportNews);
        reportLayout = (TextInputLayout) findViewById(R.id.inputLayoutReportNews);
        submitText = (TextView) findViewById(R.id.txtSendReportNews);
        // Puts the cursor in the report field as soon as the views are bound.
        reportEdit.requestFocus();
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        // Logged-out users send an empty user_id, so the key is always present in the body.
        if (G.getUserHelper().isLoggedIn()) {
            params.put("user_id", G.getUserHelper().getUser().getId());
        } else {
            params.put("user_id", "");
        }

        params.put("Reports", reportEdit.getText().toString());
        if (reportType != null) {
            params.put("TypeReport", reportType);
        } else {
            params.put("TypeReport", "");
        }
        params.put("news_id", newsId);
        return params;
    }

    private void requestFocusOn(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private StringRequestListener createCallback() {
        return new StringRequestListener() {
            @Override
            public void onResponse(String result) {
                // The dialog is normally already closed by submitReport at this point; dismissing
                // a dialog that is not showing has no effect.
                ReportDialog.this.dismiss();
                try {
                    ReportResponse response = G.getGson().fromJson(result, ReportResponse.class);
                    // Only a false error flag shows the success dialog. A true flag shows the
                    // report error toast.
                    boolean status = response.getError();
                    if (!status) {
                        G.showSuccessDialog(activity, activity.getString(R.string.success_reports), activity.getString(R.string.message_check_reports));
                    } else {
                        Toast.makeText(G.getContext(), activity.getString(R.string.error_reports), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                // A connectivity failure and any other failure get different toasts. No loading
                // dialog needs hiding here.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(G.getContext(), activity.getString(R.string.error_reports), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * The dialog closes right after the request is queued. The callbacks use only the activity and
     * the application context, not this dialog's views.
     */
    private void submitReport() {
        sendRequest("https://www.news-portal.example/app-api/other/addReport", buildParams(), createCallback());
        this.dismiss();
    }

    private void validateAndSubmit() {
        if (!validateReport()) return;
        submitReport();
    }

    private boolean validateReport() {

        if (reportEdit.getText().toString().contains("'")) {
            reportLayout.setError(activity.getString(R.string.error_edt_carocter));
            requestFocusOn(reportEdit);
            return false;
        }
        if (reportEdit.getText().toString().trim().isEmpty()) {
            reportLayout.setError(activity.getString(R.string.error_edt_reports));
            requestFocusOn(reportEdit);
            return false;
        }
        // Counts the untrimmed length. Two spaces followed by eight letters is 10 characters and
        // passes, since the text is also non-blank. "abc" fails.
        if (reportEdit.getText().toString().length() < 10) {
            reportLayout.setError(activity.getString(R.string.error_edt_carocter_length_text_reports));
            requestFocusOn(reportEdit);
            return false;
        }
        reportLayout.setErrorEnabled(false);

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

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Ignore clicks that come within one second of the previous one.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        switch (id) {
            case R.id.txtSendReportNews:
                // Hides the keyboard using the window token of the currently focused view before
                // validating, so the keyboard is gone whether or not the report is sent.
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
                validateAndSubmit();
                break;
            case R.id.imgBack:
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
                dismiss();
                break;
        }
    }

    /**
     * Removes the title bar, sets the layout and sizes the window to full width and
     * wrapped height, centered on the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, which is the only point where a
        // window feature may still be requested.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        //Initialization of views.
        bindViews();


        //======set on click=========================
        closeImage.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }


}
