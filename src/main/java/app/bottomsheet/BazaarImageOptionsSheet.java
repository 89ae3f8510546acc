/*
 * Shows a bottom sheet of actions for one image slot of the bazaar edit screen: choose a
 * replacement image, remove the current image after confirmation, or retry a failed upload. The
 * constructor takes the slot's live image view, badge, progress bar, position and image Uri from
 * the host screen. onCreateView inflates the options and shows the retry row only when the badge
 * is tagged "ErrorUpload". onClick forwards the chosen action to the edit activity using the slot
 * number position + 1, updates its uploadedImages and deletedImages collections on removal, and
 * then dismisses the sheet.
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
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;

/**
 * Options sheet for an image slot in the edit screen. Only the edit constructor sets an activity,
 * so addActivity stays null and its branches never run.
 */
public class BazaarImageOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * These are views of the host screen's slot, not of this sheet, so every action changes the
     * visible slot directly; badgeView's tag also decides whether the retry row is offered.
     */
    private AppCompatImageView imageView, badgeView;
    private ProgressBar progressBar;
    private View editOption, removeOption, uploadOption;
    /**
     * This is the slot index as the host gave it. Every activity call and map key uses position +
     * 1, so position 0 is slot 1.
     */
    private int position;
    /**
     * The image handed to a retried upload; only the upload option reads it.
     */
    private Uri imageUri;
    private View rootView;
    private BazaarAddActivity addActivity;
    /**
     * The only host that receives actions here; it is set by the edit constructor.
     */
    private BazaarEditActivity editActivity;

    /** The system recreates the sheet through this constructor; onCreate then closes it. */
    public BazaarImageOptionsSheet() {
    }

    /**
     * The caller's views are kept by reference and nothing is saved in a Bundle, so only an
     * instance built this way can act.
     */
    public BazaarImageOptionsSheet(BazaarEditActivity activity, AppCompatImageView imageView, AppCompatImageView badgeView, int position, ProgressBar progressBar, Uri imageUri) {
        editActivity = activity;
        this.imageView = imageView;
        this.badgeView = badgeView;
        this.position = position;
        this.progressBar = progressBar;
        this.imageUri = imageUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_add_image_bazaar, container, false);
        // This must run before the listeners are set, since the option fields stay null until the
        // lookups run.
        bindViews();
        editOption.setOnClickListener(this);
        removeOption.setOnClickListener(this);
        // Listeners are set on all three rows; the retry row is hidden below when not needed, and
        // a GONE view cannot be tapped.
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
        // Each case matches one option row; an id that matches none of them only dismisses the
        // sheet.
        switch (view.getId()) {
            case R.id.linearLayoutEdit:
                if (addActivity != null) {
                    addActivity.pickImage(imageView);
                }
                if (editActivity != null) {
                    editActivity.pickImage(imageView);
                }
                break;
            case R.id.linearLayoutRemove:
                if (addActivity != null) {
                    setMyMatrialDialogClickListener agreeListerner = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int type) {
                            addActivity.uploadedImageUrls.put(position + 1, "");
                            if (null != addActivity.uploadedImageUrls && position > addActivity.uploadedImageUrls.size()) {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    };

                    new ConfirmDialog(addActivity, "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", agreeListerner);
                }
                if (editActivity != null) {
                    // The work is deferred: this listener runs from the confirm dialog, after
                    // onClick has already dismissed the sheet.
                    setMyMatrialDialogClickListener agreeListerner = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int type) {
                            // Mark the one-based slot empty. A non-empty tag is taken as a server
                            // image to be deleted later, and the slot's key is then removed.
                            editActivity.uploadedImages.put(position + 1, "");
                            // Both branches clear the slot in the same way and differ only in
                            // whether the server tag is handled after or before the reset.
                            // Example: with keys 1 to 3 and position 1, the put overwrites key 2,
                            // the size stays 3 and 1 > 3 is false, so the else branch runs; keys 1
                            // and 5 with position 4 give 4 > 2 and take the first branch.
                            if (null != editActivity.uploadedImages && position > editActivity.uploadedImages.size()) {
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                // A null or "" tag means the slot showed no server image, so the
                                // "" entry put above stays in the map. Otherwise the tag text goes
                                // to deletedImages and the key is dropped.
                                if (imageView.getTag() != null && !imageView.getTag().equals("")) {
                                    editActivity.deletedImages.add(imageView.getTag().toString());
                                    editActivity.uploadedImages.remove(position + 1);
                                }
                            } else {
                                if (imageView.getTag() != null && !imageView.getTag().equals("")) {
                                    editActivity.deletedImages.add(imageView.getTag().toString());
                                    editActivity.uploadedImages.remove(position + 1);
                                }
                                imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                                badgeView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    };

                    new ConfirmDialog(editActivity, "آیا مطمئن هستید؟", "در صورت اطمینان برای حذف روی تایید کلیک کنید. ", agreeListerner);
                }
                break;
            case R.id.linearLayoutUpload:
                // The error badge is hidden before the retry starts. The activity gets the same
                // slot views, the stored Uri and slot number position + 1.
                badgeView.setVisibility(View.GONE);
                if (addActivity != null) {
                    addActivity.loadImagePreview(imageView, imageUri, badgeView, progressBar, position + 1);
                }
                if (editActivity != null) {
                    editActivity.uploadSelectedImage(imageView, imageUri, badgeView, progressBar, position + 1);
                }
                break;
        }
        // This runs after every option, including remove, whose confirm dialog outlives the sheet.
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
