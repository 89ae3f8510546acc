package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.androidnetworking.error.ANError;
import com.google.android.material.textfield.TextInputLayout;

import app.network.response.ReportResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.HashMap;
import java.util.Map;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.StringRequestListener;
/**
 * A custom Dialog class for capturing user-submitted news reports.
 * <p>
 * This dialog provides a user interface for reporting a piece of news content.
 * It allows users to enter a detailed text report, validates the input to ensure
 * it meets certain criteria (length, allowed characters), and submits it to a
 * server endpoint. The report is associated with a specific news ID
 * and a user-selected reason type.
 * </p>
 * <p>
 * <b>Core Functionalities:</b>
 * <ul>
 *     <li>Displays a report form with a text field, a back button and a send button.</li>
 *     <li>Receives and stores the {@code newsId} and {@code typeReport} from the calling activity.</li>
 *     <li>Validates user input for report length and invalid characters (e.g., single quotes).</li>
 *     <li>Asynchronously sends the report data to the server via a POST request.</li>
 *     <li>Handles server responses, displaying success or error messages based on the result.</li>
 *     <li>Manages UI state, including back navigation and button debouncing.</li>
 * </ul>
 * </p>
 */
public class ReportNewsDialog extends Dialog implements View.OnClickListener {

    // Tag for logging and for tagging network requests.
    private static final String logTag = ReportNewsDialog.class.getSimpleName();

    // UI components
    private AppCompatImageView cmdBack;
    private TextView txtSendReport;
    private EditText edtReportText;
    private TextInputLayout inputLayoutReports;

    // Input data
    private String typeReport;
    private String newsId;

    // Utility variables
    private long mLastClickTime = 0;
    private Activity activity;


    /**
     * Constructor for the ReportNewsDialog.
     *
     * @param context    The hosting activity.
     * @param typeReport The string identifying the type of the report selected by the user.
     * @param newsId     The unique identifier of the news article being reported.
     */
    public ReportNewsDialog(Activity context, String typeReport, String newsId) {
        super(context);
        this.activity = context;
        this.typeReport = typeReport;
        this.newsId = newsId;
    }

    /**
     * Sends an HTTP POST request to the specified URL.
     * This method sets a medium priority, tags the request for tracking, and delivers
     * the response as a string to the listener.
     *
     * @param url      The endpoint URL for the API call.
     * @param params   A map of parameters to be sent in the request body.
     * @param listener The listener to handle the response or error.
     */
    private void setValues(String url, Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder postRequest = AndroidNetworking.post(url);
        postRequest.addBodyParameter(params);
        postRequest.setPriority(Priority.MEDIUM);
        postRequest.setTag(logTag);

        postRequest.build().getAsString(listener);
    }

    /**
     * Initializes all UI components from the layout file.
     */
    private void initViews() {
        cmdBack = (AppCompatImageView) findViewById(R.id.imgBack);
        edtReportText = (EditText) findViewById(R.id.edtReportNews);
        inputLayoutReports = (TextInputLayout) findViewById(R.id.inputLayoutReportNews);
        txtSendReport = (TextView) findViewById(R.id.txtSendReportNews);
    }

    /**
     * Gathers all necessary data from the dialog's UI fields and internal state
     * to construct the parameter map for the server request.
     *
     * @return A map containing all the parameters for the report submission.
     */
    private Map<String, String> setInput() {
        // The parameter keys are the field names the report endpoint receives. Renaming any of
        // them changes the request body.
        Map<String, String> param = new HashMap<>();
        param.put("Package", G.getContext().getPackageName());
        // A logged-out user is sent as an empty user_id rather than leaving the key out, so the
        // key set is the same either way.
        if (G.getUserHelper().isLoggedIn()) {
            param.put("user_id", G.getUserHelper().getUser().getId());
        } else {
            param.put("user_id", "");
        }
        param.put("Reports", edtReportText.getText().toString());

        // A null report type is sent as an empty string for the same reason. newsId is put as is
        // and may be null, which HashMap allows.
        if (typeReport != null) {
            param.put("TypeReport", typeReport);
        } else {
            param.put("TypeReport", "");
        }
        param.put("news_id", newsId);
        return param;
    }

    /**
     * A utility method to request focus on a view and show the soft keyboard for it.
     * This is typically used to draw the user's attention to a field containing an error.
     *
     * @param view The view to focus and show the keyboard for (e.g., an EditText).
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus was actually granted.
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }



    /**
     * Creates the listener that handles the server's response to a report.
     */
    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError volleyError) {
                // An error whose detail equals "connectionError" shows the connection toast. Every
                // other failure shows the report error toast, and the dialog stays dismissed from sendReports().
                if (volleyError.getErrorDetail() != null && volleyError.getErrorDetail().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error_reports), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response) {
                dismiss();
                try {
                    // If the body is not valid JSON or lacks the expected fields, the catch below
                    // reports it instead of letting the callback throw.
                    ReportResponse getdata = G.getGson().fromJson(response, ReportResponse.class);
                    boolean error = getdata.getError();
                    String errorMsg = getdata.getErrorMsg();
                    if (error) {
                        Toast.makeText(G.getContext(), activity.getString(R.string.error_reports), Toast.LENGTH_SHORT).show();
                    } else {
                        G.showMessageDialog(activity, activity.getString(R.string.success_reports),
                                activity.getString(R.string.message_check_reports));
                    }
                } catch (Exception e) {
                    Log.e(logTag, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Submits the report to the server and dismisses the dialog.
     */
    private void sendReports() {
        // The dialog is dismissed as soon as the request is queued, so the user gets no further
        // input while waiting. The response listener calls dismiss() again, which has no effect
        // once the dialog is already closed.
        String url = "http://www.bazar.news.example/api_bazar/service/addReportBazaar";
        Map<String, String> params = setInput();
        // The listener is created per submission, so each request carries its own callbacks.
        setValues(url, params, createResponseListener());
        dismiss();
    }

    /**
     * Coordinates the validation of user input and submission of the report.
     * If validation passes, it calls sendReports().
     */
    private void submitForm() {
        if (!validateReportReports()) {
            return;
        }
        sendReports();
    }

    /**
     * Validates the text entered in the report input field.
     * Checks for length, empty content, and invalid characters.
     *
     * @return {@code true} if the input is valid, {@code false} otherwise.
     */
    private boolean validateReportReports() {
        // The checks run in a fixed order and stop at the first failure, so only one error message
        // shows at a time. A single quote is rejected before emptiness or length is checked.
        if (edtReportText.getText().toString().contains("'")) {
            inputLayoutReports.setError(activity.getString(R.string.error_edt_carocter));
            requestFocus(edtReportText);
            return false;
        } else if (edtReportText.getText().toString().trim().isEmpty()) {
            inputLayoutReports.setError(activity.getString(R.string.error_edt_reports));
            requestFocus(edtReportText);
            return false;
        } else if (edtReportText.getText().toString().length() < 10) {
            inputLayoutReports.setError(activity.getString(R.string.error_edt_carocter_length_text_reports));
            requestFocus(edtReportText);
            return false;
        } else {
            // The error is cleared only once every check passes. Disabling it also removes the
            // space the error line reserved.
            inputLayoutReports.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Handles the back button press event to dismiss the dialog before letting
     * the default action occur.
     */
    @Override
    public void onBackPressed() {
        if (isShowing()) {
            dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Handles click events for the dialog's buttons (Back and Send).
     * Includes debouncing to prevent rapid multiple clicks.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Both buttons share one timestamp, so any click within 1000 ms of the last accepted click
        // is dropped. Rejected clicks do not move the timestamp. A send that fails validation
        // still starts the 1000 ms window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return; // Ignore fast, repeated clicks.
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        switch (v.getId()) {
            case R.id.imgBack:
                dismiss();
                break;
            case R.id.txtSendReportNews:
                submitForm();
                break;
        }
    }

    /**
     * Initializes the dialog's UI from the layout resource and sets up the view
     * and listeners when the dialog is first created.
     *
     * @param savedInstanceState A Bundle containing the dialog's previously
     * frozen state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView(), or the window rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report);

        // Set dialog to fullscreen width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width, height and gravity change
        // and every other attribute is kept.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);

        initViews();
        // The listeners are attached only after initViews() has assigned the fields. Reversing
        // these steps would dereference null views.
        cmdBack.setOnClickListener(this);
        txtSendReport.setOnClickListener(this);
    }
}
