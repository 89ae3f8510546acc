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

import com.androidnetworking.error.ANError;
import com.google.android.material.textfield.TextInputLayout;

import d.a.f.p;

import app.model.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog for sending a free-text message. Only commentEdit is validated and sent.
 */
public class AddPeoplesTalkDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = AddPeoplesTalkDialog.class.getSimpleName();

    private Activity activity;

    private EditText commentEdit;
    private EditText contentEdit;

    private AppCompatImageView closeButton;

    private TextInputLayout commentLayout;
    private TextView sendButton;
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
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        initViews();

        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void postRequest(String url, Map<String, String> params, p callback) {
        final d.a.c.a.m request = d.a.a.f(url);
        request.t(params);
        request.v(d.a.c.e_2.MEDIUM);
        request.w(TAG);
        request.u().s(callback);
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
        // contentEdit gets a watcher, but afterTextChanged acts only on edtCommentAddComments, so
        // its text is never checked.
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

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edtCommentAddComments:
                    validateInput();
                    break;
            }
        }
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getAppContext().getPackageName());
        // Assumes a logged-in user; unlike AddCommentDialog, there is no null check before
        // getId().
        params.put("user_id", G.getUserManager().getUser().getId());
        params.put("content", commentEdit.getText().toString());
        return params;
    }

    //message add
    private void submit() {
        LoadingDialog.showLoading(activity, G.getAppContext().getString(R.string.label_setMessage_Dialog), false);
        postRequest("https://www.citynews.example/app-api/messages/insertNewMessages", buildParams(), createResponseListener());
    }

    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    //    check error
    private boolean validateInput() {
        // Same order as in AddCommentDialog: apostrophe, then blank, then fewer than 3 untrimmed
        // characters.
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
            commentLayout.setErrorEnabled(false);
        }
        return true;
    }

    private p createResponseListener() {
        return new p() {
            @Override
            public void a(ANError volleyError) {

                LoadingDialog.hideLoading();
                // Only connection errors are reported, as a short toast; other failures are
                // silent.
                if (volleyError.c() != null && volleyError.c().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void b(String response) {
                LoadingDialog.hideLoading();
                // Dismissed before parsing, so the toast or dialog that follows appears over the
                // activity.
                dismiss();
                try {
                    LikeResponse like = G.getGson().fromJson(response, LikeResponse.class);
                    if (!like.isError()) {
                        G.showSuccessDialog(activity, activity.getString(R.string.success_comment), activity.getString(R.string.message_check_comment));
                    } else {
                        G.showErrorDialog(activity, activity.getString(R.string.error_comment), "");
                    }

                } catch (Exception e) {
                    // A parse failure is logged and shown to the user as a toast with the
                    // exception text.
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
        // One-second debounce, as in AddCommentDialog.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.txtAddComment:
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                validateAndSubmit();
                return;
            case R.id.imgExitDialogAddComment:
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                dismiss();
        }
    }

}
