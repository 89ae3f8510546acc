/*
 * Lists uploaded images as cards showing the image, the uploader's avatar and name, a description,
 * a date, and view, like and comment counts, and opens a single-image screen on tap. Each bind
 * first recolors every view for the user's night-mode flag, then fills in the text and starts
 * Glide loads for the avatar and the main image. Items are added only through addUploads and
 * removed all at once by clearUploads, and both redraw the whole list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ImagesSingleActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.ImageUpload;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder> {

    /**
     * Uploads in display order. The adapter position indexes directly into this list.
     */
    private final List<ImageUpload> uploads = new ArrayList<>();
    private final Activity activity;

    public ImagesAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passes only the upload's id, under the key "image_id". The target screen works from that id
     * alone.
     */
    private void openImages(ImageUpload item, View v) {
        Intent i = new Intent(activity, ImagesSingleActivity.class);
        i.putExtra("image_id", item.getId());
        activity.startActivity(i);
    }

    @Override
    public void onBindViewHolder(ImagesViewHolder holder, int position) {
        final ImageUpload categoriesData1 = uploads.get(position);

        // Every color is set in both branches, so a holder that was last bound in the other mode
        // is fully overwritten.
        if (G.getUserHelper().getMode()) {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(activity, R.color.card_view_night));
            holder.date.setTextColor(ContextCompat.getColor(activity, R.color.date_night));
            holder.commentCount.setTextColor(ContextCompat.getColor(activity, R.color.counter_night));
            holder.viewCount.setTextColor(ContextCompat.getColor(activity, R.color.counter_night));
            holder.likeCount.setTextColor(ContextCompat.getColor(activity, R.color.counter_night));
            // setImageTintList exists only from API 21, so on older devices these icons keep
            // whatever tint the layout gives them.
            if (Build.VERSION.SDK_INT >= 21) {
                holder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                holder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                holder.likeIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
            }
            holder.description.setTextColor(ContextCompat.getColor(activity, R.color.white));
            holder.userName.setTextColor(ContextCompat.getColor(activity, R.color.date_night));

        } else {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(activity, R.color.card_view));
            holder.date.setTextColor(ContextCompat.getColor(activity, R.color.date));
            holder.commentCount.setTextColor(ContextCompat.getColor(activity, R.color.counter));
            holder.viewCount.setTextColor(ContextCompat.getColor(activity, R.color.counter));
            holder.likeCount.setTextColor(ContextCompat.getColor(activity, R.color.counter));
            if (Build.VERSION.SDK_INT >= 21) {
                holder.commentIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                holder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                holder.likeIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
            }
            holder.description.setTextColor(ContextCompat.getColor(activity, R.color.primary_text));
            holder.userName.setTextColor(ContextCompat.getColor(activity, R.color.date));
        }

        // Only addresses ending exactly in ".jpg" or ".png" are loaded. The check is
        // case-sensitive, so "face.JPG" or "face.webp" shows the bundled default avatar instead.
        if (categoriesData1.getUserImage().endsWith(".jpg") || categoriesData1.getUserImage().endsWith(".png")) {
            com.bumptech.glide.Glide.with(activity)
                    .load(categoriesData1.getUserImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userImage);
        } else {
            com.bumptech.glide.Glide.with(activity)
                    .load(R.drawable.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.userImage);
        }

        holder.userName.setText(categoriesData1.getUserName());
        holder.description.setText(categoriesData1.getDescription());
        holder.date.setText(categoriesData1.getDate());
        // These counts are passed to setText. If the getters returned an int, setText would treat
        // it as a string resource id rather than as text.
        holder.viewCount.setText(categoriesData1.getViewCount());
        holder.likeCount.setText(categoriesData1.getLikeCount());
        // Any like value other than "0", including null, turns the icon red. Only "0" falls back
        // to the mode's icon color. A color filter takes precedence over the tint list set above,
        // so this step decides the like icon's final color.
        if (!Objects.equals(categoriesData1.getLike(), "0")) {
            holder.likeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red));
        } else {
            if (G.getUserHelper().getMode())
                holder.likeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.icons_night));
            else
                holder.likeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.icons));
        }
        holder.commentCount.setText(categoriesData1.getCommentCount());

        // logo is used while the image loads; the placeholder call is passed it.
        com.bumptech.glide.Glide.with(activity)
                .load(categoriesData1.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.logo)
                .into(holder.image);

        // The listener captures the item from this bind and is replaced on every rebind, so a
        // recycled card always opens its current upload.
        holder.cardView.setOnClickListener(v -> {
            openImages(categoriesData1, v);
        });

    }

    @Override
    public ImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = G.getLayoutInflater().inflate(R.layout.activity_images_all_item, parent, false);
        return new ImagesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addUploads(List<ImageUpload> newUploads) {
        uploads.addAll(newUploads);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearUploads() {
        // Removes every upload, so the next addUploads fills the list from position 0.
        uploads.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the card's child views, looking each one up once per inflated layout.
     */
    public static class ImagesViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final LinearLayout linearLayout;
        private final ImageView image;
        private final ImageView userImage;
        private final TextView userName;
        private final TextView viewCount;
        private final TextView likeCount;
        private final TextView commentCount;
        private final TextView date;
        private final TextView description;
        private final AppCompatImageView viewIcon;
        private final AppCompatImageView likeIcon;
        private final AppCompatImageView commentIcon;

        public ImagesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            linearLayout = itemView.findViewById(R.id.linear_layout);
            image = itemView.findViewById(R.id.image);
            userImage = itemView.findViewById(R.id.user_image);
            userName = itemView.findViewById(R.id.user_name);
            viewCount = itemView.findViewById(R.id.view_count);
            likeCount = itemView.findViewById(R.id.like_count);
            commentCount = itemView.findViewById(R.id.comment_count);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);
            viewIcon = itemView.findViewById(R.id.view_icon);
            likeIcon = itemView.findViewById(R.id.like_icon);
            commentIcon = itemView.findViewById(R.id.comment_icon);
        }
    }
}
