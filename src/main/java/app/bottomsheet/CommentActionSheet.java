/*
 * Shows a bottom sheet of actions for one comment in a list: remove it on the server after a
 * confirmation, or open the post or image the comment belongs to. setData must be called first,
 * since the click handler, the request parameters and the list updates all read the comment, its
 * position, the list, the adapter and the activity. A remove goes from onClick through a
 * confirmation to requestRemoveComment, which posts through sendRequest. createActionCallback then
 * turns a successful reply into the matching change in the local list, chosen by an action string.
 */
package app.bottomsheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapter.CommentsAdapter2;

import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ImagesSingleActivity;
import ir.cyrofen.news.app.cyrofen.activity.PostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.Comments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActionSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private final String TAG = CommentActionSheet.class.getSimpleName();
    /**
     * Stays null until setData is called. Unlike the ad sheet, onClick does not check for that.
     */
    private Comments comment;
    /**
     * Shared index into commentList and the adapter; the update methods below all act on this
     * index when the reply arrives.
     */
    private int position;
    private List<Comments> commentList;
    private CommentsAdapter2 adapter;
    /**
     * Stored separately because the confirmation and the network reply are handled after the sheet
     * has been dismissed and detached.
     */
    private Activity activity;
    private View rootView;
    private View publicLayout, editLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has what it was given, so
        // it closes.
        if (savedInstanceState != null) dismiss();
    }

    /* ================= ENTRY ================= */

    public void setData(Comments comment,
                        int position,
                        List<Comments> commentList,
                        CommentsAdapter2 adapter,
                        Activity activity) {
        // Only references are stored, so the update methods change the caller's own list and
        // adapter.
        this.comment = comment;
        this.position = position;
        this.commentList = commentList;
        this.adapter = adapter;
        this.activity = activity;
    }

    /* ================= VIEW SETUP ================= */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The sheet uses the same layout as the ad sheet but wires up only two of its rows.
        rootView = inflater.inflate(
                R.layout.fragment_bottom_sheet_account_comment,
                container,
                false
        );

        bindViews();

        publicLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        return rootView;
    }

    /* ================= BINDING ================= */

    private void bindViews() {
        publicLayout = rootView.findViewById(R.id.linearLayoutPublic);
        editLayout = rootView.findViewById(R.id.linearLayoutEdit);
    }

    /* ================= ACTIONS ================= */

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The public row is used to remove the comment
            case R.id.linearLayoutPublic: {
                // The method reference fits the dialog's listener interface; the int it receives
                // is ignored.
                setMyMatrialDialogClickListener listener = this::onConfirmRemove;

                new ConfirmDialog(
                        activity,
                        "آیا مطمئن هستید؟",
                        "در صورت اطمینان روی تایید کلیک کنید. ",
                        listener
                );
                break;
            }

            case R.id.linearLayoutEdit: {

                // An uploaded image id of "0" marks a comment on a post, which opens the post by
                // its id. Any other value, null included, opens the image screen with that id, so
                // a null id reaches it unchanged.
                if (comment.getUploadedImageId() != null
                        && comment.getUploadedImageId().equals("0")) {

                    Intent intent = new Intent(activity, PostActivity.class);
                    intent.putExtra("news_id", comment.getPostId());
                    activity.startActivity(intent);

                } else {

                    Intent intent = new Intent(activity, ImagesSingleActivity.class);
                    intent.putExtra("image_id", comment.getUploadedImageId());
                    activity.startActivity(intent);
                }
                break;
            }
        }

        // Runs for both rows, so the sheet closes before the confirmation is answered.
        dismiss();
    }

    /* ================= CONFIRM ================= */

    private void onConfirmRemove(int whichClick) {
        // Any callback from the confirmation dialog starts the remove request, whatever click id
        // it passes.
        requestRemoveComment();
    }

    private void setCommentNotPublic() {
        // The status is changed in place and only that one row is redrawn, so positions stay
        // valid.
        commentList.get(position).setStatus("0");
        adapter.notifyItemChanged(position);
    }

    private void setCommentPublic() {
        commentList.get(position).setStatus("1");
        adapter.notifyItemChanged(position);
    }

    private void removeComment() {
        // Removal by index shifts every later comment down by one, which the range notification
        // below redraws.
        commentList.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, commentList.size());
    }

    /* ================= REQUEST ================= */

    private void requestRemoveComment() {

        LoadingDialog.show(
                activity,
                activity.getString(R.string.label_setMessage_Dialog),
                false
        );

        // "remove" tells the shared callback to delete the row on success.
        sendRequest(
                "https://www.newsportal.example/app-api/comment/removeComments",
                buildRemoveParams(),
                createActionCallback("remove")
        );
    }

    private Map<String, String> buildRemoveParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        // The comment is identified to the server by the user id and comment id, together with the
        // app package name.
        params.put("user_id", G.getUserHelper().getUserId());
        params.put("comment_id", comment.getId());
        return params;
    }

    /**
     * Posts the form fields with medium priority and tags the request with the class name, the key
     * the networking library uses to group and cancel requests.
     */
    private void sendRequest(String url,
                             Map<String, String> params,
                             StringRequestListener callback) {

        AndroidNetworking
                .post(url)
                .addBodyParameter(params)
                .setPriority(Priority.MEDIUM)
                .setTag(TAG)
                .build()
                .getAsString(callback);
    }

    /**
     * Shared callback for remove / public / not public
     */
    private StringRequestListener createActionCallback(String action) {
        return new StringRequestListener() {

            @Override
            public void onResponse(final String response) {
                LoadingDialog.dismiss();
                // The loading dialog is closed before the reply is parsed, so it is gone even when
                // parsing fails.
                dismiss();

                try {
                    // An empty reply parses to null, so getError throws and the catch below
                    // reports it in a toast.
                    LikeResponse jsonResponse =
                            G.getGson().fromJson(response, LikeResponse.class);

                    if (!jsonResponse.getError()) {
                        G.showSuccessDialog(
                                activity,
                                activity.getString(R.string.success),
                                ""
                        );

                        // Switching on a string compares it with equals. An action string with no
                        // case still shows the success dialog but leaves the list as it was.
                        switch (action) {
                            case "remove":
                                removeComment();
                                break;
                            case "public":
                                setCommentPublic();
                                break;
                            case "notPublic":
                                setCommentNotPublic();
                                break;
                        }

                    } else {
                        G.showWarningDialog(
                                activity,
                                activity.getString(R.string.error),
                                ""
                        );
                    }

                } catch (Exception e) {
                    Log.e(TAG, " error catch onResponse : " + e);
                    Toast.makeText(
                            activity,
                            "error catch onResponse " + e,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();

                // Only a connection error is reported to the user; other failures end silently
                // after the loading dialog closes.
                if (anError.getErrorDetail() != null
                        && anError.getErrorDetail().equals("connectionError")) {

                    Toast.makeText(
                            activity,
                            activity.getString(R.string.error_conction_internet),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        };
    }
}
