/*
 * Shows a bottom sheet of actions for one uploaded image in a list: delete it on the server after
 * a confirmation, or open it full screen. setData must be called before the sheet is shown,
 * because the clicks, the request parameters and the list update read the image, position, list,
 * adapter and activity it stores. A delete goes from onClick through the confirmation to
 * requestRemoveImage and sendRequest, and createRemoveCallback drops the row from the shared list
 * only when the reply reports no error.
 */
package app.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;


import app.adapter.ImageUploadAdapter;

import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ImagesSingleActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.ImageUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.common.ANRequest;
public class ImageUploadActionSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private final String TAG = ImageUploadActionSheet.class.getSimpleName();
    /**
     * Stays null until setData is called; both click branches read it without a check.
     */
    private ImageUpload imageUpload;
    /**
     * Index of the image in imageList and in the adapter; removeImageItem deletes at this index
     * once the server confirms.
     */
    private int position;
    private List<ImageUpload> imageList;
    private ImageUploadAdapter adapter;
    /**
     * Used instead of getActivity() because the confirmation and the reply arrive after the sheet
     * has been dismissed.
     */
    private Activity activity;
    private View rootView;
    private View removeLayout, showPicLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has what it was given, so
        // it closes.
        if (savedInstanceState != null) dismiss();
    }

    /* ================= ENTRY ================= */

    public void setData(ImageUpload imageUpload,
                        int position,
                        List<ImageUpload> imageList,
                        ImageUploadAdapter adapter,
                        Activity activity) {

        // Only references are stored, so the later removal changes the caller's own list and
        // adapter.
        this.imageUpload = imageUpload;
        this.position = position;
        this.imageList = imageList;
        this.adapter = adapter;
        this.activity = activity;
    }

    /* ================= VIEW SETUP ================= */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // This sheet inflates its own layout, which has just a remove row and a show-picture row.
        rootView = inflater.inflate(
                R.layout.fragment_bottom_sheet_account_dialog_image_upload,
                container,
                false
        );

        bindViews();

        removeLayout.setOnClickListener(this);
        showPicLayout.setOnClickListener(this);

        return rootView;
    }

    /* ================= BINDING ================= */

    private void bindViews() {
        removeLayout = rootView.findViewById(R.id.linearLayoutRemove);
        showPicLayout = rootView.findViewById(R.id.linearLayoutShowPic);
    }

    /* ================= ACTIONS ================= */

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.linearLayoutRemove: {
                // The dialog's listener is filled by a method reference; the click id it receives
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

            case R.id.linearLayoutShowPic: {
                List<String> messageImages = new ArrayList<>();
                messageImages.add(imageUpload.getImage());

                Intent intent = new Intent(activity, ImagesSingleActivity.class);
                // The image screen is opened by id alone; the one-item list built above is not
                // attached to the intent.
                intent.putExtra("image_id", imageUpload.getId());
                activity.startActivity(intent);
                break;
            }
        }

        // Closes the sheet after either row, before the confirmation has been answered.
        dismiss();
    }

    /* ================= CONFIRM ================= */

    private void onConfirmRemove(int whichClick) {
        // Every callback from the dialog starts the delete request, whatever click id it passes.
        requestRemoveImage();
    }

    private void removeImageItem() {
        // A position beyond the list's end throws here, so the list must not have shrunk since
        // setData.
        imageList.remove(position);
        adapter.notifyItemRemoved(position);
        // Rows from the removed index onward are redrawn so their positions match the shorter
        // list.
        adapter.notifyItemRangeChanged(position, imageList.size());
    }

    /* ================= REQUEST ================= */

    private void requestRemoveImage() {

        LoadingDialog.show(
                activity,
                activity.getString(R.string.label_setMessage_Dialog),
                false
        );

        sendRequest(
                "https://www.newsportal.example/app-api/images/removeImageUpload",
                buildRemoveParams(),
                createRemoveCallback()
        );
    }

    /**
     * Identifies the image to delete by its id, together with the user id and the package name.
     */
    private Map<String, String> buildRemoveParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUserId());
        params.put("IdImageUpload", imageUpload.getId());
        return params;
    }

    private void sendRequest(String url, Map<String, String> params, StringRequestListener callback) {
        // Builds the same medium-priority, class-tagged form post that the other sheets chain in
        // one expression.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }

    private StringRequestListener createRemoveCallback() {
        return new StringRequestListener() {

            @Override
            public void onResponse(final String response) {
                LoadingDialog.dismiss();
                // The loading dialog and the sheet are closed before parsing, so neither stays
                // open if the reply is bad.
                dismiss();

                try {
                    // An empty reply gives null and malformed JSON throws. Both cases land in the
                    // catch below, which logs the error and shows a toast.
                    LikeResponse jsonResponse =
                            G.getGson().fromJson(response, LikeResponse.class);

                    if (!jsonResponse.getError()) {
                        G.showSuccessDialog(
                                activity,
                                activity.getString(R.string.success),
                                ""
                        );
                        // The row is removed only on success; an error reply shows a warning and
                        // leaves the list unchanged.
                        removeImageItem();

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

                // Only a connection failure shows a message; any other error just closes the
                // loading dialog.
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
