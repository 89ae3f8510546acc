/*
 * Shows a bottom sheet of actions for one image slot on either the images screen or the bazaar add
 * screen: pick another image, remove the current one after confirmation, or retry a failed upload.
 * Each constructor stores the slot's live views, position and Uri together with its host activity.
 * onCreateView reveals the retry row only for a badge tagged "ErrorUpload". onClick sends the
 * action to the host with slot number position + 1. It leaves the slot's image view tagged "0"
 * after a confirmed remove or "setimage" after a retry, and then closes the sheet.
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
import ir.cyrofen.news.app.cyrofen.activity.ImagesAddActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;

/**
 * Options sheet for one image slot. Each slot constructor sets exactly one of the three activity
 * fields, and each action is sent only to that activity. The edit activity
 * field is never assigned here, so its branches never run from this class.
 */
public class ImageOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * These are views of the host screen's slot, not of this sheet, so each action changes what
     * the user sees in that slot; badgeView's tag also decides whether the retry row appears.
     */
    private AppCompatImageView imageView, badgeView;
    private ProgressBar progressBar;
    /**
     * The three option rows are looked up by bindViews and are null before it runs.
     */
    private View uploadOption, editOption, removeOption;
    /**
     * This is the slot index as the host passed it. Host calls and collection keys use position +
     * 1, so position 0 is slot 1.
     */
    private int position;
    /**
     * The image handed to a retried upload or compression; only the upload option reads it.
     */
    private Uri imageUri;
    private View rootView;
    /**
     * Set only by the ImagesAddActivity constructor.
     */
    private ImagesAddActivity imagesActivity;
    /**
     * Set only by the BazaarAddActivity constructor.
     */
    private BazaarAddActivity addActivity;
    private BazaarEditActivity editActivity;

    /** The system recreates the sheet through this constructor; onCreate then closes it. */
    public ImageOptionsSheet() {
    }

    /**
     * Sets only imagesActivity, so every action from this instance goes to ImagesAddActivity.
     */
    public ImageOptionsSheet(ImagesAddActivity activity, AppCompatImageView imageView, AppCompatImageView badgeView, int position, ProgressBar progressBar, Uri imageUri) {
        imagesActivity = activity;
        this.imageView = imageView;
        this.badgeView = badgeView;
        this.position = position;
        this.progressBar = progressBar;
        this.imageUri = imageUri;
    }

    /**
     * Sets only addActivity, so every action from this instance goes to BazaarAddActivity.
     */
    public ImageOptionsSheet(BazaarAddActivity activity, AppCompatImageView imageView, AppCompatImageView badgeView, int position, ProgressBar progressBar, Uri imageUri) {
        addActivity = activity;
        this.imageView = imageView;
        this.badgeView = badgeView;
        this.position = position;
        this.progressBar = progressBar;
        this.imageUri = imageUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same option layout that BazaarImageOptionsSheet inflates; attachToRoot is
        // false because the fragment attaches the view itself.
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_add_image_bazaar, container, false);

        // This must run before the listeners are set, since the option fields stay null until
        // then.
        bindViews();

        editOption.setOnClickListener(this);
        removeOption.setOnClickListener(this);
        // All three rows get listeners; the retry row is hidden below when not needed, and a GONE
        // view cannot be tapped.
        uploadOption.setOnClickListener(this);

        // the upload option is offered only after a failed upload
        if (badgeView.getTag() != null && badgeView.getTag().equals("ErrorUpload")) {
            uploadOption.setVisibility(View.VISIBLE);
        } else
            uploadOption.setVisibility(View.GONE);
        return rootView;
    }

    private void bindViews() {
        editOption = rootView.findViewById(R.id.linearLayoutEdit);
        removeOption = rootView.findViewById(R.id.linearLayoutRemove);
        uploadOption = rootView.findViewById(R.id.linearLayoutUpload);
        View setNewOption = rootView.findViewById(R.id.linearLayoutSetOrginal);
    }

    @Override
    public void onClick(View view) {
        // Every branch ends by dismissing the sheet with dismiss() after the switch. A remove only
        // opens a confirm dialog, so its work happens later in the listener, after the sheet is
        // gone.
        switch (view.getId()) {
            case R.id.linearLayoutEdit:
                if (addActivity != null) {
                    addActivity.pickImage(imageView);
                }
                if (editActivity != null) {
                    editActivity.pickImage(imageView);
                }
                // This host opens its picker without receiving the slot's view, unlike pickImage
                // above.
                if (imagesActivity != null) {
                    imagesActivity.openImagePicker();
                }
                break;
            case R.id.linearLayoutRemove:
                if (imagesActivity != null) {
                    setMyMatrialDialogClickListener agreeListerner = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int type) {
                            // Boxing the number calls remove(Object), so the entry equal to
                            // position + 1 is removed rather than an item at an index; for
                            // position 2 the entry 3 goes.
                            imagesActivity.selectedImages.remove(Integer.valueOf(position + 1));
                            // Both branches give the same result: the add placeholder is shown and
                            // the badge and progress bar are hidden.
                            if ((null != imagesActivity.selectedImages) && (position > imagesActivity.selectedImages.size())) {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                            // The tag "0" replaces any earlier tag, such as the "setimage" left by
                            // a retry.
                            imageView.setTag("0");
                        }
                    };

                    // The confirm dialog is tied to the images activity; the removal waits for its
                    // agree callback.
                    new ConfirmDialog(imagesActivity, "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", agreeListerner);
                }
                if (addActivity != null) {
                    setMyMatrialDialogClickListener agreeListerner = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int type) {
                            // The key position + 1 is dropped outright rather than kept with an ""
                            // value, so slot 3 leaves the map for position 2.
                            addActivity.uploadedImageUrls.remove(position + 1);
                            if (null != addActivity.uploadedImageUrls && position > addActivity.uploadedImageUrls.size()) {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                            // The tag "0" replaces any earlier tag on the slot, as in the images
                            // branch.
                            imageView.setTag("0");
                        }
                    };

                    // getActivity() is cast, so this sheet must be shown from a BazaarAddActivity
                    // when addActivity is set.
                    new ConfirmDialog((BazaarAddActivity) getActivity(), "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", agreeListerner);
                }
                if (editActivity != null) {
                    setMyMatrialDialogClickListener agreeListerner = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int type) {
                            editActivity.uploadedImages.put(position + 1, "");
                            if (null != editActivity.uploadedImages && position > editActivity.uploadedImages.size()) {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                if (imageView.getTag() != null && !imageView.getTag().equals("")) {
                                    editActivity.deletedImages.add(imageView.getTag().toString());
                                    editActivity.uploadedImages.remove(position);
                                }
                            } else {
                                if (imageView.getTag() != null && !imageView.getTag().equals("")) {
                                    editActivity.deletedImages.add(imageView.getTag().toString());
                                    editActivity.uploadedImages.remove(position);
                                }
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setTag("0");
                        }
                    };

                    new ConfirmDialog(editActivity, "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", agreeListerner);
                }
                break;
            case R.id.linearLayoutUpload:
                // The error badge is hidden before any host starts the retry.
                badgeView.setVisibility(View.GONE);
                if (addActivity != null) {
                    addActivity.loadImagePreview(imageView, imageUri, badgeView, progressBar, position + 1);
                    // The tag "setimage" replaces the slot's earlier tag as soon as the retry is
                    // started; each host branch below does the same.
                    imageView.setTag("setimage");
                }
                if (editActivity != null) {
                    editActivity.uploadSelectedImage(imageView, imageUri, badgeView, progressBar, position + 1);
                    imageView.setTag("setimage");

                }
                if (imagesActivity != null) {
                    // The images screen retries through loadAndCompress with the same slot views,
                    // Uri and slot number.
                    imagesActivity.loadAndCompress(imageView, imageUri, badgeView, progressBar, position + 1);
                    imageView.setTag("setimage");

                }
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has what it was given, so
        // it closes.
        if (savedInstanceState != null) dismiss();
    }

}
