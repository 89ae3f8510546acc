/*
 * Lists ImageUpload items in a RecyclerView. Each card shows the uploader's avatar, the uploaded
 * image, a description, the user name, the date and a colored status label. Images load through
 * Glide, and a bundled drawable is used instead when a URL is null or empty. Tapping a card goes
 * through onItemClick to showStatusDialog, which opens an ImageUploadActionSheet holding the item,
 * its position, the adapter's own list and the adapter. Rows are added with addUploads and removed
 * all together with clearUploads, and each call redraws the whole list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import app.bottomsheet.ImageUploadActionSheet;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserManageActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.ImageUpload;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadAdapter extends RecyclerView.Adapter<ImageUploadAdapter.ImageUploadViewHolder> {

    /**
     * Needed for Glide, for resource colors and as the host of the sheet; showStatusDialog casts
     * it to UserManageActivity.
     */
    private Activity activity;
    private List<ImageUpload> uploads = new ArrayList<>();

    public ImageUploadAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Click handling for a card, which forwards the bound item and its bind-time position to the
     * dialog.
     */
    private void onItemClick(ImageUpload upload, int position, View view) {
        showStatusDialog(upload, position);
    }

    @Override
    public void onBindViewHolder(ImageUploadViewHolder holder, @SuppressLint("RecyclerView") int position) {

        ImageUpload upload = uploads.get(position);

        // These colors change only when getMode() returns true; otherwise the layout's colors stay
        // as defined.
        if (G.getUserHelper().getMode()) {

            holder.userNameView.setTextColor(Color.YELLOW);
            holder.descriptionView.setTextColor(Color.WHITE);
            holder.dateView.setTextColor(Color.WHITE);

            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.tablayout_text_color_n));

        }

        // Both null and the empty string fall back to the bundled ic_account_button_user drawable,
        // so a blank avatar URL still shows a picture.
        if (upload.getUserImage() != null && !upload.getUserImage().equals("")) {
            Glide.with(activity)
                    .load(upload.getUserImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userImageView);
        } else {
            Glide.with(activity)
                    .load(R.drawable.ic_account_button_user)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userImageView);
        }

        if (upload.getImage() != null && !upload.getImage().equals("")) {
            // The logo shows while the remote image loads, and thumbnail(.1f) first draws a copy
            // at a tenth of the full size. DiskCacheStrategy.ALL caches both the source and the
            // resized result on disk.
            Glide.with(activity)
                    .load(upload.getImage())
                    .placeholder(R.drawable.logo)
                    .thumbnail(.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        } else {
            Glide.with(activity)
                    .load(R.drawable.logo)
                    .thumbnail(.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }

        holder.descriptionView.setText(upload.getDescription());
        holder.userNameView.setText(upload.getUserName());
        holder.dateView.setText(upload.getDate());

        // The status comes as a string: "0" gets an orange label, "1" green, and "spam" and
        // "trash" share one red label. Any other value clears statusView's text. A null status throws NullPointerException.
        switch (upload.getStatus()) {
            case "0":
                holder.statusView.setText("منتظر تایید");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.orange_600));
                break;
            case "1":
                holder.statusView.setText("منتشر شده");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.green_600));
                break;
            case "spam":
            case "trash":
                holder.statusView.setText("حذف شده");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_600));
                break;
            default:
                holder.statusView.setText("");
                break;

        }

        // The lambda captures the upload and the position as of this bind.
        holder.cardView.setOnClickListener(view -> onItemClick(upload, position, view));

    }

    @Override
    public ImageUploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = G.getLayoutInflater().inflate(R.layout.item_manager_image_uploaded, parent, false);
        return new ImageUploadViewHolder(view);
    }

    public void showStatusDialog(ImageUpload upload,int position) {

        ImageUploadActionSheet imageUploadActionSheet = new ImageUploadActionSheet();
        // The sheet gets the live uploads list and this adapter, not copies, so it works on the
        // same data the adapter draws.
        imageUploadActionSheet.setData(upload,position,uploads,ImageUploadAdapter.this,activity);
        // Throws ClassCastException unless the constructor received a UserManageActivity.
        imageUploadActionSheet.show(((UserManageActivity) activity).getSupportFragmentManager(), imageUploadActionSheet.getTag());

    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    public class ImageUploadViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView descriptionView;
        private TextView userNameView;
        private TextView dateView, statusView;
        private CircleImageView userImageView;
        private ImageView imageView;

        public ImageUploadViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            descriptionView = itemView.findViewById(R.id.txtText);
            // statusView is bound to the txtDate2 view, while dateView is bound to txtDate.
            statusView = itemView.findViewById(R.id.txtDate2);
            dateView = itemView.findViewById(R.id.txtDate);
            userImageView = itemView.findViewById(R.id.imgUserComent);
            cardView = itemView.findViewById(R.id.cardView);
            imageView = itemView.findViewById(R.id.img);
            userNameView = itemView.findViewById(R.id.txtTietlComment);
        }
    }

    public void addUploads(List<ImageUpload> uploads) {
        // Appends to the existing rows; call clearUploads first to replace them.
        this.uploads.addAll(uploads);
        notifyDataSetChanged();
    }

    public void clearUploads() {
        this.uploads.clear();
        notifyDataSetChanged();
    }
}
