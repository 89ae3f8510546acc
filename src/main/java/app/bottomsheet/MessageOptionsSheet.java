/*
 * Offers edit and remove actions for one message in a list, shown as a bottom sheet. setData
 * supplies the message, its position, the shared list, the list's adapter and the hosting
 * activity, and every later step uses them. Edit opens a comment dialog on the same data. Remove
 * asks for confirmation, then posts the message id with the package name and user id. On a success
 * response, it removes the row from the shared list and the adapter. The sheet dismisses itself
 * after either tap, and again when the server answers.
 */
package app.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapter.CommentsAdapter;
import app.dialog.AddCommentDialog2;

import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Used both as the log tag and as the network request tag.
     */
    private final String tag = MessageOptionsSheet.class.getSimpleName();
    private View contentView;
    private View editLayout, removeLayout;
    private PeopleTalk message;
    /**
     * Index of message within messages. removeFromList removes at this index, so it must still
     * point at this message when the server answers.
     */
    private int position;
    private List<PeopleTalk> messages;
    private CommentsAdapter adapter;
    private Activity activity;

    private void removeFromList() {
        messages.remove(position);
        adapter.notifyItemRemoved(position);
        // Rows from the removed position to the end moved up by one and are rebound so
        // position-based bindings stay correct. With 5 items and position 1, after removal 4
        // remain, 3 of them from position 1 on, so the range is (1, 3).
        adapter.notifyItemRangeChanged(position, messages.size() - position);
    }

    private void bindViews() {
        editLayout = contentView.findViewById(R.id.linearLayoutEdit);
        removeLayout = contentView.findViewById(R.id.linearLayoutRemove);
    }

    /**
     * Builds the body fields of the remove request from the package name, the current user id and
     * the message id.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUserId());
        params.put("message_id", message.getId());
        return params;
    }

    private void showEditDialog() {
        Dialog dialog = new AddCommentDialog2(message, position, messages, adapter, activity);
        dialog.show();
        // Made non-cancelable after it is shown, so the back key and outside touches do not close
        // it.
        dialog.setCancelable(false);
    }

    private StringRequestListener createResponseListener() {

        return new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // The loading dialog and the sheet are closed before the body is parsed, so they
                // close on success, on a server error and on a parse failure alike.
                LoadingDialog.dismiss();
                dismiss();
                try {

                    // The body is parsed as LikeResponse, and getError being false counts as
                    // success. A body that fails to parse lands in the catch block, which only
                    // logs and shows a toast, and the list is left unchanged.
                    if (!G.getGson().fromJson(response, LikeResponse.class).getError()) {
                        G.showSuccessDialog(activity, activity.getString(R.string.success), "");
                        removeFromList();
                    } else {
                        G.showWarningDialog(activity, activity.getString(R.string.error), "");
                    }
                } catch (Exception e) {
                    Log.e(tag, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();
                // Only a connectionError detail produces a toast. Any other failure just closes
                // the loading dialog.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    private void sendPost(String url, Map<String, String> param, StringRequestListener listener) {
        ANRequest.PostRequestBuilder anp = AndroidNetworking.post(url);
        anp.addBodyParameter(param);
        anp.setPriority(Priority.MEDIUM);
        anp.setTag(tag);
        // getAsString runs the request asynchronously and delivers the result to the listener's
        // onResponse or onError.
        anp.build().getAsString(listener);

    }

    private void removeMessage() {
        // Shown before the request and closed again in both onResponse and onError.
        LoadingDialog.show(activity, activity.getString(R.string.label_setMessage_Dialog), false);
        String url = "https://www.newsportal.example/app-api/messages/removeMessage";
        Map<String, String> params = buildRequestParams();
        StringRequestListener listener = createResponseListener();
        sendPost(url, params, listener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has what it was given, so
        // it closes.
        if (savedInstanceState != null) dismiss();
    }

    public void setData(PeopleTalk message, int position, List<PeopleTalk> messages, CommentsAdapter adapter, Activity activity) {
        this.message = message;
        this.position = position;
        this.messages = messages;
        this.adapter = adapter;
        this.activity = activity;

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bottom_sheet_account_dialog_peopletalk, container, false);
        bindViews();
        editLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.linearLayoutEdit:
                showEditDialog();
                break;


            case R.id.linearLayoutRemove:
                setMyMatrialDialogClickListener myMatrialDialogClickListener = new setMyMatrialDialogClickListener() {

                    @Override
                    public void OnClickDialog(int whiichButton) {
                        removeMessage();
                    }
                };
                // The request starts only from the callback given to ConfirmDialog, not from this
                // tap.
                new ConfirmDialog(activity, "آیا مطمئن هستید؟", "در صورت اطمینان روی تایید کلیک کنید. ", myMatrialDialogClickListener);
                break;

        }
        // Runs after every tap, so the sheet closes while the edit dialog or the confirmation
        // stays up. The remove callbacks use activity, not the sheet, for their dialogs and
        // toasts.
        dismiss();

    }
}
