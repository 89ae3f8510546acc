/*
 * Lists posts as cards showing image, title, date and view count; setPosts replaces the whole list
 * and clearPosts empties it. The host activity's local class name decides two things. Inside an
 * activity whose name contains ImagesSingleActivity, the date, the view count and their icons are
 * hidden, and a tap opens another ImagesSingleActivity with the id under image_id. Anywhere else,
 * a tap opens PostActivity with the id under news_id. Colors follow the night or day mode flag,
 * read on each bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ImagesSingleActivity;
import ir.cyrofen.news.app.cyrofen.activity.PostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter2 extends RecyclerView.Adapter<PostsAdapter2.PostViewHolder> {

    private final List<Posts> items = new ArrayList<>();
    private final Activity activity;

    public PostsAdapter2(Activity activity) {
        this.activity = activity;
    }

    /**
     * The same name test picks both the target class and the extra key, so image_id goes only to
     * ImagesSingleActivity and news_id only to PostActivity.
     */
    private void openPost(Posts item, View view) {
        Intent intent = new Intent(activity, (activity).getLocalClassName()
                .contains("ImagesSingleActivity") ? ImagesSingleActivity.class : PostActivity.class);
        intent.putExtra((activity).getLocalClassName()
                .contains("ImagesSingleActivity") ? "image_id" : "news_id", item.getId());
        activity.startActivity(intent);
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView viewCount;
        private final TextView dateText;
        private final ImageView viewIcon;
        private final ImageView dateIcon;
        private final ImageView image;
        private final CardView cardView;


        public PostViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            viewCount = v.findViewById(R.id.view_count);
            dateText = v.findViewById(R.id.date_text);
            viewIcon = v.findViewById(R.id.view_icon);
            dateIcon = v.findViewById(R.id.date_icon);
            image = v.findViewById(R.id.image);
            CardView cardviewRoot = v.findViewById(R.id.card_view);
            cardView = v.findViewById(R.id.card_view_item);
        }

    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        Posts p = items.get(position);
        // A tenth-size thumbnail is shown first, with the logo as placeholder until either image
        // is ready, and all variants are kept in Glide's disk cache.
        Glide.with(activity)
                .load(p.getImage())
                .centerCrop()
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.logo)
                .into(holder.image);
        // The host activity is fixed for the adapter's lifetime, so every row makes the same
        // choice here.
        if ((activity).getLocalClassName().contains("ImagesSingleActivity")) {
            holder.viewCount.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.GONE);
            holder.dateIcon.setVisibility(View.GONE);
        }

        // Both branches set the title, counter and date colors and the card background, so
        // recycled holders do not keep colors from the other mode.
        if (G.getUserHelper().getMode()) {
            holder.title.setTextColor(ContextCompat.getColorStateList(activity, R.color.title_night));
            holder.viewCount.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter_night));
            holder.dateText.setTextColor(ContextCompat.getColorStateList(activity, R.color.date_night));
            // ImageView.setImageTintList exists only from API 21 (Lollipop), so on older devices
            // the icons keep their drawable colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
                holder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons_night));
            }
            holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view_night));


        } else {
            holder.title.setTextColor(ContextCompat.getColorStateList(activity, R.color.title));
            holder.viewCount.setTextColor(ContextCompat.getColorStateList(activity, R.color.counter));
            holder.dateText.setTextColor(ContextCompat.getColorStateList(activity, R.color.date));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.viewIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
                holder.dateIcon.setImageTintList(ContextCompat.getColorStateList(activity, R.color.icons));
            }
            holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view));
        }
        holder.title.setText(p.getTitle());
        holder.dateText.setText(p.getDate());
        holder.viewCount.setText(p.getViewCount());
        holder.cardView.setOnClickListener(v -> openPost(p, v));
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = G.getLayoutInflater()
                .inflate(R.layout.item_news_category, parent, false);
        return new PostViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces rather than appends: the old items are dropped first, so calling it twice with the
     * same list shows that list once.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setPosts(List<Posts> toItems) {
        items.clear();
        items.addAll(toItems);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearPosts() {
        items.clear();
        notifyDataSetChanged();
    }


}
