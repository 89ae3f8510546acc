/*
 * Shows categories as image cards in a RecyclerView and starts a screen when a card is tapped. The
 * screen is chosen by the string from category.getActivity(). Each known value opens its own
 * activity with the category's id and title as extras, "ads" does nothing, and any other value
 * shows a short Toast. Cards for "Videos" get a play button that fades in and out in a loop.
 * Categories are appended with addCategories and emptied with clearCategories, and refresh rebinds
 * every row with the current data.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ActivityMainCategories;
import ir.cyrofen.news.app.cyrofen.activity.EarthquakesActivity;
import ir.cyrofen.news.app.cyrofen.activity.ImagesAllActivity;
import ir.cyrofen.news.app.cyrofen.activity.MediaActivity;
import ir.cyrofen.news.app.cyrofen.activity.MessagesActivity;
import ir.cyrofen.news.app.cyrofen.activity.PrayerTimesActivity;
import ir.cyrofen.news.app.cyrofen.activity.PricesActivity;
import ir.cyrofen.news.app.cyrofen.activity.WeatherMainActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainCategoriesAdapter extends RecyclerView.Adapter<MainCategoriesAdapter.CategoryViewHolder> {

    /**
     * Used as the context for Glide, for colors, for the Intents and for the Toast.
     */
    private final Activity activity;
    private final List<Category> categories = new ArrayList<>();

    public MainCategoriesAdapter(Activity activity) {
        this.activity = activity;
    }

    private void openCategory(Category category, View view) {

        // A switch on a String throws NullPointerException if getActivity() returns null.
        switch (category.getActivity()) {
            case "News": {
                // Every launched screen receives the id under "category_id" and the title under
                // "TitelCat".
                Intent intent = new Intent(activity, ActivityMainCategories.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);

                break;
            }
            case "ImagesUploadedActivity": {
                Intent intent = new Intent(activity, ImagesAllActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);
                break;
            }
            case "Videos": {
                // "Videos" and "Gallery" both open MediaActivity and differ only in the "type"
                // extra: "media" here and "gallery" in the next case.
                Intent intent = new Intent(activity, MediaActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                intent.putExtra("type", "media");
                activity.startActivity(intent);
                break;
            }
            case "Gallery": {
                Intent intent = new Intent(activity, MediaActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                intent.putExtra("type", "gallery");
                activity.startActivity(intent);
                break;
            }
            case "PrayerTimesActivity": {
                Intent intent = new Intent(activity, PrayerTimesActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);
                break;
            }
            case "PeoplesTalkActivity": {
                Intent intent = new Intent(activity, MessagesActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);
                break;
            }
            case "Earthquake": {
                Intent intent = new Intent(activity, EarthquakesActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);
                break;
            }
            case "WeatherMainActivity": {
                Intent intent = new Intent(activity, WeatherMainActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);
                break;
            }
            case "PricesActivity": {
                Intent intent = new Intent(activity, PricesActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("TitelCat", category.getTitle());
                activity.startActivity(intent);
                break;
            }
            // Ads cards do nothing on tap, not even the Toast below.
            case "ads":
                break;
            default:
                // String cases match exactly, so any value not listed above, including a known
                // name in different letter case, shows this Toast.
                Toast.makeText(activity, "به زودی این بخش فعال می شود", Toast.LENGTH_SHORT).show();
                break;

        }

    }

    /**
     * Only notifies and leaves the list unchanged, so every visible row is rebound; for example, a
     * card then picks up a new getMode() value in its background.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        Category category = categories.get(position);

        // Rows are recycled, so the button is hidden first; otherwise a row reused from a "Videos"
        // card would keep showing it.
        holder.playButton.setVisibility(View.GONE);

        // Objects.equals keeps a null getActivity() from throwing here, unlike the switch in
        // openCategory.
        if (Objects.equals(category.getActivity(), "Videos")) {

            holder.playButton.setVisibility(View.VISIBLE);

            // Each fade lasts 1000 ms, and the end of each one starts the other, so the button
            // goes from invisible to opaque and back every 2 seconds for as long as the animation
            // runs.
            AlphaAnimation fadeIn = new AlphaAnimation((float) 0.0, 1.0f);
            fadeIn.setDuration(1000);
            final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, (float) 0.0);
            fadeOut.setDuration(1000);

            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    holder.playButton.startAnimation(fadeOut);
                }
            });
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    holder.playButton.startAnimation(fadeIn);
                }
            });

            holder.playButton.startAnimation(fadeIn);

        }

        // With DiskCacheStrategy.NONE nothing is written to Glide's disk cache, so each bind loads
        // the image again unless Glide's memory cache holds it; the logo shows meanwhile.
        Glide.with(activity)
                .load(category.getImage())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.logo)
                .into(holder.imageView);

        // Set on every bind, so the title is white in both modes.
        holder.titleView.setTextColor(Color.WHITE);

        // getMode() picks between the background_night and background_light colors; both branches
        // set one, so a recycled card does not keep the other color.
        if (G.getUserHelper().getMode()) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.background_night));
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.background_light));
        }

        holder.titleView.setText(category.getTitle());

        // Captures this bind's category for the tap.
        holder.cardView.setOnClickListener(view -> openCategory(category, view));

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = G.getLayoutInflater().inflate(R.layout.item_main_categories, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final ImageView playButton;
        private final ImageView imageView;
        private final TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            playButton = itemView.findViewById(R.id.play_btn);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    public void addCategories(List<Category> categories) {
        // Appends to the list; call clearCategories first to replace it.
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearCategories() {
        this.categories.clear();
        notifyDataSetChanged();
    }

}
