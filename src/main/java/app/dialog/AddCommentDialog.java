/*
 * Collects a comment on a news item and posts it as a form request. onCreate sizes the window to
 * full width, binds the views and reads the current user once. Each edit re-runs validation. The
 * add button validates again and then posts to one of two endpoints, picked by the host activity's
 * class name or uploadType. The response listener closes the loading indicator. On a reply it also
 * closes this dialog and shows a success or warning dialog based on the parsed error flag. Clicks
 * less than a second apart are ignored.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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
import ir.cyrofen.news.app.cyrofen.model.User;

import java.util.HashMap;
import java.util.Map;

public class AddCommentDialog extends Dialog implements View.OnClickListener {
    /**
     * Tag attached to every request built in postRequest.
     */
    private static final String TAG = AddCommentDialog.class.getSimpleName();
    private final Activity activity;
    private final String newsId;
    private EditText commentEdit;
    /**
     * Compared with "imgUpload" when choosing the endpoint; the empty start value keeps that
     * equals call from meeting null.
     */
    private String uploadType = "";
    private AppCompatImageView closeButton;
    private TextInputLayout commentLayout;
    private User user;
    private AppCompatTextView addButton;
    /**
     * Null when the two-argument constructor is used, in which case buildParams sends "0".
     */
    private String parentSubcategory;
    /**
     * Time of the last accepted click from elapsedRealtime; starting at 0 lets the first click
     * through once the device has been up for a second.
     */
    private long lastClickTime = 0;


    public AddCommentDialog(Activity activity, String newsId) {
        super(activity);
        this.activity = activity;
        this.newsId = newsId;

    }

    public AddCommentDialog(Activity activity, String newsId, String parentSubcategory) {
        super(activity);
        this.activity = activity;
        this.newsId = newsId;
        this.parentSubcategory = parentSubcategory;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_comments);
        // Copying the current attributes first means only width, height and gravity change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // Views are bound before listeners are attached, because onClick and the text watcher read
        // the fields that initViews sets.
        initViews();

        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Read once at creation; if there is no user, buildParams leaves out the three user fields
        // instead of failing.
        user = G.getUserHelper().getUser();
    }

    /**
     * Sends the map as form body parameters in one POST and hands the raw string reply to
     * callback; nothing here retries the request.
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
        commentEdit = (EditText) findViewById(R.id.edtCommentAddComments);
        closeButton = (AppCompatImageView) findViewById(R.id.imgExitDialogAddComment);
        commentLayout = (TextInputLayout) findViewById(R.id.inputLayoutCommentAddComments);
        addButton = findViewById(R.id.txtAdd);
        // Validation runs after every edit, so error text appears and clears while the user types.
        commentEdit.addTextChangedListener(new AddCommentDialog.CommentTextWatcher(commentEdit));
        commentEdit.requestFocus();
    }

    private class CommentTextWatcher implements TextWatcher {

        private final View view;

        private CommentTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The watcher is bound to one view, and only the comment field's id triggers validation.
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
     * Missing values get defaults rather than being left out: a null newsId sends "" and a null
     * parentSubcategory sends "0". Example: newsId "42", no parent, text "Nice" gives news_id 42,
     * ParentSubcategory 0, content Nice, plus Package and any user fields.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        if (user != null) {
            params.put("user_id", user.getId());
            params.put("user_name", user.getName());
            params.put("user_phone", user.getPhone());
        }
        if (newsId != null)
            params.put("news_id", newsId);
        else params.put("news_id", "");

        if (parentSubcategory != null)
            params.put("ParentSubcategory", parentSubcategory);
        else params.put("ParentSubcategory", "0");

        // The text is sent as typed, untrimmed, the same string validateInput accepted.
        params.put("content", commentEdit.getText().toString());
        return params;
    }

    //comment add
    private void submitComment() {
        // The indicator is shown before the request, and both listener paths dismiss it.
        LoadingDialog.show(activity, G.getContext().getString(R.string.label_setMessage_Dialog), false);
        // The image endpoint is used when the host's simple class name is "ImagesSingleActivity"
        // or uploadType is "imgUpload"; every other case posts to the plain comment endpoint with
        // the same parameters.
        if (activity.getClass().getSimpleName().equals("ImagesSingleActivity") || uploadType.equals("imgUpload")) {

            postRequest("https://www.citynews.example/app-api/comment/addCommentImageUploadNew", buildParams(), createResponseListener());
        } else {
            postRequest("https://www.citynews.example/app-api/comment/insertNewComment", buildParams(), createResponseListener());
        }


    }

    private void focusAndShowKeyboard(View view) {
        // The keyboard is requested only when focus was actually taken.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    //    check error
    private boolean validateInput() {
        // Checks stop at the first failure, in this order: an apostrophe, blank text after
        // trimming, then fewer than 3 characters counted untrimmed. So "ab" fails on length, "a'b"
        // on the apostrophe, and " a " passes.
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
            // Turning error display off clears any message left by an earlier failed check.
            commentLayout.setErrorEnabled(false);
        }
        return true;
    }

    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError volleyError) {
                // Any failure, a "connectionError" or another, closes the loader and shows a
                // dialog.
                LoadingDialog.dismiss();

                // The dialog itself stays open after a failed request, so the typed text can be
                // sent again.
                G.showWarningDialog(activity, activity.getString(R.string.error_comment), "");
            }

            @Override
            public void onResponse(String response) {
                // On any reply, both the loader and this dialog close before the body is parsed,
                // so each result appears in a separate dialog over the activity.
                LoadingDialog.dismiss();
                dismiss();
                try {
                    // A null or empty body makes Gson return null, and the getError call then
                    // throws; the catch turns that into the same warning as a server-side error.
                    LikeResponse like = G.getGson().fromJson(response, LikeResponse.class);
                    if (!like.getError()) {
                        G.showSuccessDialog(activity, activity.getString(R.string.success_comment), activity.getString(R.string.message_check_comment));
                    } else {
                        G.showWarningDialog(activity, activity.getString(R.string.error_comment), "");
                    }

                } catch (Exception e) {
                    G.showWarningDialog(activity, activity.getString(R.string.error_comment), "");
                }
            }
        };
    }

    /**
     * Posting happens only after validation passes; a failed check leaves the dialog open with its
     * error shown.
     */
    private void validateAndSubmit() {
        if (!validateInput()) {
            return;
        }
        submitComment();
    }


    @Override
    public void onBackPressed() {
        // While the dialog is showing, back only closes it.
        if (isShowing()) {
            dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks less than 1000 ms after the last accepted one are dropped. With an accepted click
        // at 5000, a click at 5600 is ignored and one at 6100 passes, because the time updates
        // only on acceptance.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.txtAdd:
                // The keyboard is hidden before validation; if a check fails, focusAndShowKeyboard
                // asks for it again.
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                validateAndSubmit();
                // Returning here keeps the add case from reaching the close case's dismiss.
                return;
            case R.id.imgExitDialogAddComment:
                ContextCompat.getSystemService(activity, InputMethodManager.class).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                dismiss();
        }
    }

}
