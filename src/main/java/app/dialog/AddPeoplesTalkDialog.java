/*
 * Collects a short message and posts it with the current user's id. onCreate sizes the window to
 * full width and binds two text fields. Only the comment field is validated and sent. The send
 * button validates and then posts to a single endpoint, with clicks less than a second apart
 * ignored. On failure, a connection error shows a toast and other errors show a warning, with the
 * dialog left open. On a reply the dialog closes and the parsed error flag picks a success or
 * warning dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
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

import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class AddPeoplesTalkDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = AddPeoplesTalkDialog.class.getSimpleName();

    /**
     * Host used as the context for strings, toasts, dialogs and the keyboard service.
     */
    private Activity activity;

    private EditText commentEdit;
    /**
     * It gets a watcher like the comment field, but the watcher acts only on the comment id, and
     * its text plays no part in the request body.
     */
    private EditText contentEdit;

    private AppCompatImageView closeButton;

    private TextInputLayout commentLayout;
    private TextView sendButton;
    /**
     * Time of the last accepted click; 0 lets the first click through.
     */
    private long lastClickTime = 0;

    public AddPeoplesTalkDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_peoples_talk);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width, height and gravity change.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        initViews();

        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Sends the map as form body parameters in one POST and hands the raw string reply to
     * callback.
     */
    private void postRequest(String url, Map<String, String> params, StringRequestListener callback) {
        final ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }

    //connect elements dialog to view
    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.edtContent);
        commentEdit = (EditText) findViewById(R.id.edtCommentAddComments);
        closeButton = (AppCompatImageView) findViewById(R.id.imgExitDialogAddComment);
        TextInputLayout nameLayout = (TextInputLayout) findViewById(R.id.inputLayoutNameAddComments);
        TextInputLayout emailLayout = (TextInputLayout) findViewById(R.id.inputLayoutEmailAddComments);
        commentLayout = (TextInputLayout) findViewById(R.id.inputLayoutCommentAddComments);
        sendButton = findViewById(R.id.txtAddComment);
        // Each field gets its own watcher, so the watcher can tell which view changed by its id.
        contentEdit.addTextChangedListener(new PeoplesTextWatcher(contentEdit));
        commentEdit.addTextChangedListener(new PeoplesTextWatcher(commentEdit));
        commentEdit.requestFocus();
    }

    private class PeoplesTextWatcher implements TextWatcher {

        private View view;

        private PeoplesTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Only changes in the comment field trigger validation.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edtCommentAddComments:
                    validateInput();
                    break;
            }
        }
    }

    /**
     * The body holds only the package, user id and comment text. getUser() is used here with no
     * null check, so a current user must exist before sending.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUser().getId());
        params.put("content", commentEdit.getText().toString());
        return params;
    }

    //message add
    private void submit() {
        // The loading indicator is shown before posting; both listener paths dismiss it.
        LoadingDialog.show(activity, G.getContext().getString(R.string.label_setMessage_Dialog), false);
        postRequest("https://www.citynews.example/app-api/messages/insertNewMessages", buildParams(), createResponseListener());
    }

    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    //    check error
    private boolean validateInput() {
        // Same order as the comment dialog, stopping at the first failure: an apostrophe, blank
        // after trimming, then fewer than 3 raw characters. "ab" fails on length.
        if (commentEdit.getText().toString().contains("'")) {
            commentLayout.setError(activity.getString(R.string.error_edt_carocter));
            focusAndShowKeyboard(commentEdit);
            return false;

        } else if (commentEdit.getText().toString().trim().isEmpty()) {
            commentLayout.setError(activity.getString(R.string.error_edt_caomment));
            focusAndShowKeyboard(commentEdit);
            return false;
        } else if (commentEdit.getText().toString().length() < 3) {
            commentLayout.setError(activity.getString(R.string.error_edt_carocter_length));
            focusAndShowKeyboard(commentEdit);
            return false;
        } else {
            // Disabling error display clears any earlier message.
            commentLayout.setErrorEnabled(false);
        }
        return true;
    }

    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError volleyError) {

                // The loader closes first on every failure, while this dialog stays open so the
                // text can be sent again.
                LoadingDialog.dismiss();
                // Connection errors are reported as a short toast; other failures show a warning
                // dialog.
                if (volleyError.getErrorDetail() != null && volleyError.getErrorDetail().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();

                } else {
                    G.showWarningDialog(activity, activity.getString(R.string.error_comment), "");
                }

            }

            @Override
            public void onResponse(String response) {
                // On any reply, both the loader and this dialog close before parsing.
                LoadingDialog.dismiss();
                dismiss();
                try {
                    LikeResponse like = G.getGson().fromJson(response, LikeResponse.class);
                    if (!like.getError()) {
                        G.showSuccessDialog(activity, activity.getString(R.string.success_comment), activity.getString(R.string.message_check_comment));
                    } else {
                        G.showWarningDialog(activity, activity.getString(R.string.error_comment), "");
                    }

                } catch (Exception e) {
                    // A parse failure is logged and shown as a toast that carries the exception
                    // text, instead of a warning dialog.
                    Log.e(TAG, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void validateAndSubmit() {
        if (!validateInput()) {
            return;
        }
        submit();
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
        // Clicks less than 1000 ms after the last accepted one are dropped; the time updates only
        // when a click is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.txtAddComment:
                // The keyboard is hidden before validation; a failed check asks for it again.
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                validateAndSubmit();
                // Returning here keeps the send case from reaching the close case's dismiss.
                return;
            case R.id.imgExitDialogAddComment:
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                dismiss();
        }
    }

}
