/*
 * Shows a bottom sheet with edit, remove and retry-upload actions for one image slot that belongs
 * to a host activity. The constructor receives the slot's image view, status view, progress bar,
 * index and picked image uri. onCreateView shows the retry row only when the status view is tagged
 * "ErrorUpload". onClick sends the chosen action to whichever host reference is non-null, using
 * key position + 1, and then closes the sheet. Remove first asks for confirmation, and on confirm
 * it resets the slot to the add-image placeholder with tag "0".
 */
package app.bottomsheet;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarAddActivity;
import ir.cyrofen.news.app.cyrofen.activity.BazaarEditActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserEditActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;

import java.util.HashMap;

public class AddImageBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Host references, each checked on its own in onClick; the shown constructor fills only
     * userEditActivity, so the other two start as null.
     */
    private BazaarAddActivity bazaarAddActivity;
    private BazaarEditActivity bazaarEditActivity;
    private UserEditActivity userEditActivity;
    /**
     * Views of the host's image slot, created by the host; the sheet only changes their drawable,
     * visibility and tag.
     */
    private AppCompatImageView imageView, statusView;
    /**
     * Image last picked for this slot; a retry hands it back to the host as it is.
     */
    private Uri imageUri;
    /**
     * Slot index; host collections are addressed with position + 1, so position 0 reaches key 1.
     */
    private int position;
    private ProgressBar progressBar;
    private View rootView;

    private View editLayout, removeLayout, uploadLayout;

    /** The system recreates the sheet through this constructor; onCreate then closes it. */
    public AddImageBottomSheet() {
    }

    /**
     * Stores the slot's views and data for a user-edit host; nothing is inflated until
     * onCreateView runs.
     */
    public AddImageBottomSheet(UserEditActivity userEditActivity, AppCompatImageView imageView, AppCompatImageView statusView, int position, ProgressBar progressBar, Uri imageUri) {
        new HashMap<>();
        this.userEditActivity = userEditActivity;
        this.imageView = imageView;
        this.statusView = statusView;
        this.position = position;
        this.progressBar = progressBar;
        this.imageUri = imageUri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has what it was given, so
        // it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_add_image_bazaar, container, false);
        bindViews();
        editLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);

        // The null check comes first, so an untagged status view hides the retry row instead of
        // throwing; only the exact tag "ErrorUpload" shows it.
        if (statusView.getTag()!=null&&statusView.getTag().equals("ErrorUpload")) {
            uploadLayout.setVisibility(View.VISIBLE);

        } else {
            uploadLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void bindViews() {
        this.editLayout = rootView.findViewById(R.id.linearLayoutEdit);
        this.removeLayout = rootView.findViewById(R.id.linearLayoutRemove);
        this.uploadLayout = rootView.findViewById(R.id.linearLayoutUpload);
        View linearLayoutSetOrginal = rootView.findViewById(R.id.linearLayoutSetOrginal);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutEdit:
                // Editing passes the slot's image view to a bazaar host's picker, while the
                // user-edit host opens its cropper without any slot view.
                if (bazaarAddActivity != null) bazaarAddActivity.pickImage(imageView);
                if (bazaarEditActivity != null) bazaarEditActivity.pickImage(imageView);
                if (userEditActivity != null) userEditActivity.openImageCropper();
                break;
            case R.id.linearLayoutRemove:
                if (userEditActivity != null) {
                    // The removal lives in a listener, so the slot stays untouched until the
                    // confirmation dialog calls OnClickDialog; the which argument is not read.
                    setMyMatrialDialogClickListener s = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int which) {
                            // Integer.valueOf passes an object, so the Object overload of remove
                            // runs and the entry equal to key position + 1 is removed, not the
                            // element at an int index.
                            userEditActivity.uploadedImages.remove(Integer.valueOf(position + 1));
                            // The size is read after the removal; for position 2 with one entry
                            // left, 2 > 1 takes the first branch. Either branch draws the
                            // add-image icon and hides status and progress.
                            if (userEditActivity.uploadedImages != null && position > userEditActivity.uploadedImages.size()) {

                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                statusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {

                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                statusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                            // Tag "0" marks the slot as empty; the retry path below sets
                            // "setimage" instead.
                            imageView.setTag("0");
                        }
                    };
                    ConfirmDialog confirmDialog = new ConfirmDialog(userEditActivity, "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", s);
                }

                if (bazaarAddActivity != null) {
                    setMyMatrialDialogClickListener s = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int which) {
                            // Same removal as the user-edit branch, applied to this host's
                            // uploadedImageUrls at key position + 1.
                            bazaarAddActivity.uploadedImageUrls.remove(Integer.valueOf(position + 1));
                            if (bazaarAddActivity.uploadedImageUrls != null && position > bazaarAddActivity.uploadedImageUrls.size()) {

                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                statusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {

                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                statusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setTag("0");
                        }
                    };
                    // The dialog owner here is getActivity() cast to BazaarAddActivity, not the stored
                    // field, so the sheet must be attached to that activity.
                    ConfirmDialog confirmDialog = new ConfirmDialog((BazaarAddActivity) getActivity(), "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", s);
                }
                if (bazaarEditActivity != null) {
                    setMyMatrialDialogClickListener s = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int which) {
                            // The key is first kept with an empty value, so the size check below
                            // still counts it; it is dropped outright only when the image view
                            // carries a non-empty tag.
                            bazaarEditActivity.uploadedImages.put(position + 1, "");
                            if (bazaarEditActivity.uploadedImages != null && position > bazaarEditActivity.uploadedImages.size()) {

                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                statusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                // A non-empty tag is taken to name an existing image. It is queued
                                // in deletedImages, and the slot's key position + 1 is
                                // removed. This runs before the tag is reset to "0" below.
                                if (imageView.getTag() != null && !imageView.getTag().equals("")) {
                                    bazaarEditActivity.deletedImages.add(imageView.getTag().toString());
                                    bazaarEditActivity.uploadedImages.remove(Integer.valueOf(position + 1));
                                }

                            } else {
                                // Here the tag is queued and the key dropped before the
                                // placeholder is drawn; in both branches the tag is read before
                                // the reset to "0" below.
                                if (imageView.getTag() != null && !imageView.getTag().equals("")) {
                                    bazaarEditActivity.deletedImages.add(imageView.getTag().toString());
                                    bazaarEditActivity.uploadedImages.remove(Integer.valueOf(position + 1));
                                }

                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                statusView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setTag("0");
                        }
                    };
                    ConfirmDialog confirmDialog = new ConfirmDialog(bazaarEditActivity, "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", s);
                }
                break;
            case R.id.linearLayoutUpload:
                // The error marker is hidden before the retry, so the host's upload code starts
                // with a clear status view.
                statusView.setVisibility(View.GONE);
                // The retry reuses the stored imageUri and the same key position + 1 that removal
                // uses.
                if (bazaarAddActivity != null)
                    bazaarAddActivity.loadImagePreview(imageView, imageUri, statusView, progressBar, position + 1);

                if (bazaarAddActivity != null) {
                    imageView.setTag("setimage");
                }
                if (bazaarEditActivity != null) {
                    // Each host has its own retry method, but all take the same views, uri and
                    // key; the tag then becomes "setimage", so the slot no longer reads as the
                    // empty "0".
                    bazaarEditActivity.uploadSelectedImage(imageView, imageUri, statusView, progressBar, position + 1);
                        imageView.setTag("setimage");

                }
                if (userEditActivity != null) {
                    userEditActivity.loadAndCompressImage(imageView, imageUri, statusView, progressBar, position + 1);
                    imageView.setTag("setimage");

                }
                break;
        }
        // Every click, whatever its id, closes the sheet; a pending confirmation still works
        // because its listener holds the views and host directly.
        dismiss();
    }
}
