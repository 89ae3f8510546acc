package app.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.google.android.material.bottomsheet.b;

import d.a.c.a;
import d.a.f.p;

import app.adapter.CommentsAdapter;
import app.dialog.AddCommentDialog2;

import app.model.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Options sheet for one message. setData must run before the view is built, because the handlers
 * use message, position, messages, adapter and activity without null checks.
 */
public class MessageOptionsSheet extends b implements View.OnClickListener {
    private final String tag = MessageOptionsSheet.class.getSimpleName();
    private View contentView;
    private View editLayout, removeLayout;
    private PeopleTalk message;
    private int position;
    private List<PeopleTalk> messages;
    private CommentsAdapter adapter;
    private Activity activity;

    /**
     * The list entry is removed before the adapter is told, so the adapter's item count already
     * matches the list when the remove and the range change are reported.
     */
    private void removeFromList() {
        messages.remove(position);
        adapter.k(position);
        // Rows from the removed position to the end moved up by one and are rebound so
        // position-based bindings stay correct. With 5 items and position 1, after removal 4
        // remain, so the range is (1, 4).
        adapter.j(position, messages.size());
    }

    private void bindViews() {
        editLayout = contentView.findViewById(R.id.linearLayoutEdit);
        removeLayout = contentView.findViewById(R.id.linearLayoutRemove);
    }

    /**
     * Body of the remove request: package name, current user id and the id of the message being
     * removed.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getAppContext().getPackageName());
        params.put("user_id", G.getPreferences().getUserId());
        params.put("message_id", message.getId());
        return params;
    }

    private void showEditDialog() {
        Dialog dialog = new AddCommentDialog2(message, position, messages, adapter, activity);
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Both callbacks dismiss the loading dialog first, so it cannot stay on screen after any
     * reply.
     */
    private p createResponseListener() {

        return new p() {
            @Override
            public void b(String response) {
                LoadingDialog.dismiss();
                S1();
                try {

                    // The message leaves the local list only when the parsed reply reports no
                    // error. A parse failure falls to the catch block and leaves the list
                    // unchanged.
                    if (!G.getGson().i(response, LikeResponse.class).isError()) {
                        G.showSuccess(activity, activity.getString(R.string.success), "");
                        removeFromList();
                    } else {
                        G.showError(activity, activity.getString(R.string.error), "");
                    }
                } catch (Exception e) {
                    Log.e(tag, " error catch onResponse : " + e);
                    Toast.makeText(activity, "error catch onResponse " + e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void a(ANError anError) {
                LoadingDialog.dismiss();
                // Only a connection error shows a message. Other network failures just close the
                // loading dialog.
                if (anError.c() != null && anError.c().equals("connectionError")) {
                    Toast.makeText(activity, activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    private void sendPost(String url, Map<String, String> param, p listener) {
        a.m anp = d.a.a.f(url);
        anp.t(param);
        anp.v(d.a.c.e_2.MEDIUM);
        // Requests are tagged with the class name, so they can be found by that tag.
        anp.w(tag);
        anp.u().s(listener);

    }

    private void removeMessage() {
        LoadingDialog.show(activity, activity.getString(R.string.label_setMessage_Dialog), false);
        String url = "https://www.newsportal.example/app-api/messages/removeMessage";
        Map<String, String> params = buildRequestParams();
        p listener = createResponseListener();
        sendPost(url, params, listener);
    }


    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
    }

    public void setData(PeopleTalk message, int position, List<PeopleTalk> messages, CommentsAdapter adapter, Activity activity) {
        this.message = message;
        this.position = position;
        this.messages = messages;
        this.adapter = adapter;
        this.activity = activity;

    }

    @Override

    public View x0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bottom_sheet_account_dialog_peopletalk, container, false);
        if (G.getConfig().isEnabled())
            G.getController().run();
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
                        // The button id is ignored, so any callback from the confirm dialog starts
                        // the removal.
                        removeMessage();
                    }
                };
                new ConfirmDialog(activity, "آیا مطمئن هستید؟", "در صورت اطمینان روی تایید کلیک کنید. ", myMatrialDialogClickListener);
                break;

        }
        // The sheet closes after either choice, while the edit or confirm dialog it opened stays
        // up. Their callbacks use the stored activity, not the sheet.
        S1();

    }
}
