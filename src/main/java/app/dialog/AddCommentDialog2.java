/*
 * Edits an existing PeopleTalk entry from a dialog. It prefills the name and message from the
 * given item and revalidates each field as the user types and again on submit. It then posts the
 * edited fields to the edit endpoint; on a success response it rewrites the message and status of
 * the list entry at the given position and tells the adapter to redraw that row. A shared
 * LoadingDialog is shown before the request and hidden in both callback paths. Clicks are
 * debounced by a one-second window. bindViews must run in onCreate before any validator or text
 * watcher, because they read the fields it sets.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.CommentsAdapter;
import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCommentDialog2 extends Dialog implements
        View.OnClickListener {

    private static final String TAG = AddCommentDialog2.class.getSimpleName();
    private TextView submitText;
    private AppCompatImageView closeImage;
    private EditText nameEdit;
    private TextInputLayout nameLayout;
    private EditText emailEdit;
    private TextInputLayout emailLayout;
    private EditText commentEdit;
    private TextInputLayout commentLayout;
    /**
     * Elapsed-realtime stamp of the last accepted click. Starting at 0 lets the first click
     * through, since elapsed time since boot is normally well past one second.
     */
    private long lastClickTime = 0;
    /**
     * The comments list and position pick the entry that updateComment rewrites; position must
     * still be a valid index when the response arrives.
     */
    private List<PeopleTalk> comments;

    /**
     * Source of the prefilled text and of the comment_id sent to the server. onCreate skips
     * prefilling when this is null.
     */
    private PeopleTalk peopleTalk;
    private CommentsAdapter adapter;
    private int position;
    private Activity activity;

    public AddCommentDialog2(PeopleTalk peopleTalk, int position, List<PeopleTalk> comments, CommentsAdapter adapter,  Activity activity) {
        super(activity);
        this.peopleTalk = peopleTalk;
        this.position = position;
        this.comments = comments;
        this.adapter = adapter;
        this.activity = activity;
    }

    /**
     * Posts params as form body fields at medium priority, tagged with the class name so
     * AndroidNetworking can cancel it by tag. getAsString runs asynchronously and hands the raw
     * response body to the callback.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener callback) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }

    /**
     * Applies the edited text to the local entry and sets its status to "0". It runs only after
     * the server reports no error. notifyItemChanged redraws just that row instead of the whole
     * list.
     */
    private void updateComment() {
        comments.get(position).setMessage(commentEdit.getText().toString());
        comments.get(position).setStatus("0");
        adapter.notifyItemChanged(position);
    }

    /**
     * Each watcher is given its own EditText, so afterTextChanged can route to the matching
     * validator by view id.
     */
    private void bindViews() {

        nameEdit = (EditText) findViewById(R.id.edtNameAddComments);
        emailEdit = (EditText) findViewById(R.id.edtEmailAddComments);
        commentEdit = (EditText) findViewById(R.id.edtCommentAddComments);
        closeImage = (AppCompatImageView) findViewById(R.id.imgExitDialogAddComment);

        nameLayout=(TextInputLayout) findViewById(R.id.inputLayoutNameAddComments);
        emailLayout=(TextInputLayout) findViewById(R.id.inputLayoutEmailAddComments);
        commentLayout=(TextInputLayout) findViewById(R.id.inputLayoutCommentAddComments);

        submitText = (TextView) findViewById(R.id.txtAddComment);
        nameEdit.addTextChangedListener(new CommentTextWatcher(nameEdit));
        emailEdit.addTextChangedListener(new CommentTextWatcher(emailEdit));
        commentEdit.addTextChangedListener(new CommentTextWatcher(commentEdit));
    }
    /**
     * Reads the field texts at submit time, so it reflects the latest edits. The second field's
     * text goes under the "user_phone" key. The comment id comes from peopleTalk.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();

        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUserId());
        params.put("comment_id", peopleTalk.getId());
        params.put("user_name", nameEdit.getText().toString());
        params.put("content", commentEdit.getText().toString());
        params.put("user_phone", emailEdit.getText().toString());
        return params;
    }

    /**
     * Forces the soft keyboard visible only when focus actually moved to the view.
     */
    private void requestFocusOn(View view){
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private StringRequestListener createCallback() {
        return new StringRequestListener() {
            @Override
            public void onResponse(String result) {
                // Both the loading dialog and this dialog are closed before parsing, so even a
                // parse failure leaves neither open.
                LoadingDialog.dismiss();
                AddCommentDialog2.this.dismiss();
                try {
                    LikeResponse response = G.getGson().fromJson(result, LikeResponse.class);

                    // A true error flag means the server rejected the edit. Only false leads to
                    // updateComment and the success dialog.
                    boolean status = response.getError();
                    if (!status) {
                        updateComment();
                        G.showSuccessDialog(activity, activity.getString(R.string.success), "");

                    } else {
                        G.showWarningDialog(activity, activity.getString(R.string.error), "");
                    }
                } catch (Exception e) {
                    Log.e(TAG, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }

            // A connection error produces a connection message. Any other failure hides the loading
            // dialog, shows a general error warning and leaves this dialog open.
            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();
                // The null check comes first so equals is never called on a missing detail. Only
                // the exact "connectionError" detail gets the connectivity toast.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                } else {
                    G.showWarningDialog(activity, activity.getString(R.string.error), "");
                }
            }
        };
    }

    /**
     * The loading dialog stays up until one of the callback methods hides it.
     */
    private void submit() {
        LoadingDialog.show(activity,activity.getString(R.string.label_setMessage_Dialog),false);
        sendRequest("https://www.news-portal.example/app-api/newappx/editPeopleTalk", buildParams(), createCallback());
    }

    /**
     * Validators run in the order name, email, comment and stop at the first failure. At most one
     * field shows a new error and takes focus per submit.
     */
    private void validateAndSubmit() {
        if (!validateName()) return;
        if (!validateEmail()) return;
        if (!validateComment()) return;
        submit();
    }

    /**
     * The apostrophe check comes before the blank check. Text made only of whitespace, such as "
     * ", fails as blank. On success the error line is removed from the layout.
     */
    private boolean validateComment() {

        if (commentEdit.getText().toString().contains("'")) {
            commentLayout.setError(activity.getString(R.string.error_edt_carocter));
            requestFocusOn(commentEdit);
            return false;
        }
        if (commentEdit.getText().toString().trim().isEmpty()) {
            commentLayout.setError(activity.getString(R.string.error_edt_caomment));
            requestFocusOn(commentEdit);
            return false;
        }
        commentLayout.setErrorEnabled(false);

        return true;
    }

    /**
     * Rejects only an apostrophe. An empty value passes.
     */
    private boolean validateEmail() {

        if (emailEdit.getText().toString().contains("'")) {
            emailLayout.setError(activity.getString(R.string.error_edt_carocter));
            requestFocusOn(emailEdit);
            return false;
        }



        emailLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Like validateEmail, only an apostrophe fails. An empty name is accepted.
     */
    private boolean validateName() {

        if (nameEdit.getText().toString().contains("'")) {
            nameLayout.setError(activity.getString(R.string.error_edt_carocter));
            requestFocusOn(nameEdit);
            return false;
        }



        nameLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * This dialog receives Back while it is shown, so Back closes it here rather than reaching the
     * activity.
     */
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

        // Ignore clicks that come within one second of the previous one.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The stamp moves only on accepted clicks. For clicks at t, t+600 and t+1200 ms, the
        // second is ignored and the third is accepted, because 1200 ≥ 1000 measured from t.
        lastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        switch (id) {
            case R.id.txtAddComment:
                validateAndSubmit();
                break;
            case R.id.imgExitDialogAddComment:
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
        super.onCreate(savedInstanceState);
        // Must come before setContentView; a window feature requested after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_account_edit_comments);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the window's other existing attributes and overrides only width, height
        // and gravity.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        //Initialization of views.
        bindViews();

        // Prefills the message and name. It makes the email field non-focusable, so the user
        // cannot edit it, and sets fixed hints on the email and name fields.
        if(peopleTalk!=null)
        {
            commentEdit.setText(peopleTalk.getMessage());
            nameEdit.setText(peopleTalk.getUserName());
            emailEdit.setFocusable(false);
            emailEdit.setHint("ایمیل");
            nameEdit.setHint("نام");
        }

        //======set on click=========================
        submitText.setOnClickListener(AddCommentDialog2.this);
        closeImage.setOnClickListener(this);
    }

    /**
     * Revalidates the edited field on every text change, so its error appears or clears live. A
     * failing check also pulls focus to that field and shows the keyboard.
     */
    private class CommentTextWatcher implements TextWatcher {

        private View targetView;

        private CommentTextWatcher(View view) {
            this.targetView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Routes by the id of the view passed to the constructor, not by the Editable, because
            // one class serves all three fields.
            switch (targetView.getId()) {

                case R.id.edtEmailAddComments:
                    AddCommentDialog2.this.validateEmail();
                    break;
                case R.id.edtNameAddComments:
                    AddCommentDialog2.this.validateName();
                    break;
                case R.id.edtCommentAddComments:
                    AddCommentDialog2.this.validateComment();
                    break;
            }
        }
    }

}
