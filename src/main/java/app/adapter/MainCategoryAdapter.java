/*
 * Shows images whose entries are strings joining an id and a URL with a pipe. addImages appends
 * entries, and refresh rebinds without changing them. Binding loads the URL part with Glide and
 * hides the title and play button, and a tap opens ImagesSingleActivity with the id part.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.ImageViewHolder> {

    // each item has the form "imageId|imageUrl"
    private final List<String> images = new ArrayList<>();
    private final Activity activity;

    public MainCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The pipe is escaped because split takes a regular expression, in which a bare pipe matches
     * the empty string; only the part before the first pipe is sent as image_id, and the view
     * argument is not read.
     */
    private void openImage(String item, View view) {
        Intent intent = new Intent(activity, ImagesSingleActivity.class);
        intent.putExtra("image_id", item.split("\\|")[0]);
        activity.startActivity(intent);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final ImageView playButton;
        private final ImageView imageView;
        private final TextView titleText;

        public ImageViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            playButton = v.findViewById(R.id.play_btn);
            imageView = v.findViewById(R.id.image);
            titleText = v.findViewById(R.id.title);

        }

    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String item = images.get(position);
        // An empty string hides the card with GONE, though the entry still counts in getItemCount.
        // Any other entry must contain a pipe, because index 1 of the split is the URL: "42|u"
        // loads "u". Disk caching is off, so the image is fetched again instead of being read from
        // Glide's disk cache.
        if (!Objects.equals(item, "")) {
            String message = "onBindViewHolsssssder: " + item.toString();
            holder.cardView.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            Glide.with(activity)
                    .load(item.split("\\|")[1])
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.logo)
                    .into(holder.imageView);
            if (G.getUserHelper().getMode()) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.background_night));

            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.background_light));

            }

            holder.cardView.setOnClickListener(v -> openImage(item, v));
        }else {
            holder.cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = G.getLayoutInflater()
                .inflate(R.layout.item_main_categories, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addImages(List<String> newImages) {
        images.addAll(newImages);
        notifyDataSetChanged();
    }
}
