/*
 * Shows marketplace listings as cards in a RecyclerView, with an optional advertising banner as
 * the first row. The banner exists only when adType is null or "1". getItemCount, getItemViewType,
 * onBindViewHolder and AdViewHolder all test that same rule, so position 0 is the banner and
 * listing i sits at position i + 1. Callers append pages with addBazaars or empty the list with
 * clearBazaars, and each change rebinds every row. onCreateViewHolder picks the row layout from
 * the view type, and tapping a listing card opens its detail screen with the already formatted
 * price.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarPostActivity;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BazaarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = BazaarAdapter.class.getSimpleName();
    /**
     * Listings in display order; the list starts empty and only grows through addBazaars until
     * clearBazaars empties it.
     */
    private List<Bazaar> bazaars = new ArrayList<>();
    private Activity activity;
    /**
     * Banner image URL, tap target and mode flag, fixed at construction and read both by the row
     * counting and by AdViewHolder.
     */
    private String adImageUrl, adLink, adType;

    public BazaarAdapter(Activity activity, String adImageUrl, String adLink, String adType) {
        this.activity = activity;
        this.adImageUrl = adImageUrl;
        this.adLink = adLink;
        this.adType = adType;
    }

    /**
     * Appends rather than replaces, so successive pages accumulate; the full notifyDataSetChanged
     * rebinds every row, banner included.
     */
    public void addBazaars(List<Bazaar> bazaars){
        this.bazaars.addAll(bazaars);
        notifyDataSetChanged();
    }

    public void clearBazaars() {
        this.bazaars.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row without changing the data, which reapplies the dark or light colours read
     * fresh in onBindViewHolder.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 10 listings give 10 rows when adType is "2", but 11 rows when adType is null or
        // "1".
        if (adType != null && !adType.equals("1")) {
            return this.bazaars.size();
        }
        // one extra row for the advertising header
        return this.bazaars.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the banner, which exists only at position 0 under the same adType rule as
        // getItemCount; every other position is a listing of type 1.
        if (position == 0 && (adType == null || adType.equals("1"))) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The banner holder is filled once in its own constructor, so only listing rows are bound
        // here.
        if (holder instanceof BazaarViewHolder) {
            BazaarViewHolder bazaarViewHolder = (BazaarViewHolder) holder;

            // with an advertising header the items are shifted by one
            Bazaar bazaar;
            // Example: with the banner, position 1 reads listing 0; without it, position 0 reads
            // listing 0.
            if (adType != null && !adType.equals("1")) {
                bazaar = bazaars.get(position);
            } else {
                bazaar = bazaars.get(position - 1);
            }

            // A missing or empty image falls back to a fixed default picture on the listing
            // server. Both loads show the logo while waiting and first draw a thumbnail at a tenth
            // of the size.
            if (bazaar.getImage() != null && !bazaar.getImage().isEmpty()) {
                com.bumptech.glide.Glide.with(activity).load(bazaar.getImage())
                        .thumbnail(0.1f)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.logo)
                        .into(bazaarViewHolder.image);
            } else {
                com.bumptech.glide.Glide.with(activity).load("http://www.bazar.newsportal.example/images/estate_images/default.png")
                        .thumbnail(0.1f)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.logo)
                        .into(bazaarViewHolder.image);
            }

            // Both branches set every text colour and the card background, so a recycled card
            // never keeps the previous theme.
            boolean isDark = G.getUserHelper().getMode();
            if (isDark) {
                bazaarViewHolder.titleText.setTextColor(Color.WHITE);
                bazaarViewHolder.dateText.setTextColor(Color.WHITE);
                bazaarViewHolder.priceText.setTextColor(Color.WHITE);
                bazaarViewHolder.categoryText.setTextColor(Color.WHITE);
                bazaarViewHolder.locationText.setTextColor(Color.WHITE);
                bazaarViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.tablayout_text_color_n));
            } else {
                bazaarViewHolder.titleText.setTextColor(ContextCompat.getColorStateList(activity, R.color.primary_text));
                bazaarViewHolder.dateText.setTextColor(ContextCompat.getColorStateList(activity, R.color.secondary_text));
                bazaarViewHolder.priceText.setTextColor(ContextCompat.getColorStateList(activity, R.color.blue_700));
                bazaarViewHolder.categoryText.setTextColor(ContextCompat.getColorStateList(activity, R.color.secondary_text));
                bazaarViewHolder.locationText.setTextColor(ContextCompat.getColorStateList(activity, R.color.secondary_text));
                bazaarViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.white));
            }

            // The plan code picks the badge: "8" gets the red badge, "0" the grey one, and any
            // other non-null code the green one. A null plan sets no badge at all.
            if (bazaar.getPlan() != null && bazaar.getPlan().equals("8")) {
                bazaarViewHolder.planText.setText("آگهی فوری");
                bazaarViewHolder.planText.setBackgroundColor(activity.getResources().getColor(R.color.red_700));
            } else if (bazaar.getPlan() != null && !bazaar.getPlan().equals("0") && !bazaar.getPlan().equals("8")) {
                bazaarViewHolder.planText.setText("آگهی ویژه");
                bazaarViewHolder.planText.setBackgroundColor(activity.getResources().getColor(R.color.colorGreen));
            } else if (bazaar.getPlan() != null && bazaar.getPlan().equals("0")) {
                bazaarViewHolder.planText.setText("آگهی رایگان");
                bazaarViewHolder.planText.setBackgroundColor(activity.getResources().getColor(R.color.grey_400));
            }

            // Plans other than "0" show as many stars as the plan number, all filled: plan "3"
            // gives numStars 3 and rating 3.0, and plan "8" gives 8 stars. The plan must be a
            // whole number for both parses.
            if (bazaar.getPlan() == null || bazaar.getPlan().equals("0")) {
                bazaarViewHolder.ratingBar.setVisibility(View.INVISIBLE);
            } else {
                bazaarViewHolder.ratingBar.setVisibility(View.VISIBLE);
                float rating = Float.parseFloat(bazaar.getPlan());
                bazaarViewHolder.ratingBar.setNumStars(Integer.parseInt(bazaar.getPlan()));
                bazaarViewHolder.ratingBar.setRating(rating);

                try {
                    // Layer 2 of a rating bar's progress LayerDrawable is the filled-star layer,
                    // so only filled stars are tinted. The catch covers a drawable that is not a
                    // LayerDrawable or has too few layers.
                    LayerDrawable stars = (LayerDrawable) bazaarViewHolder.ratingBar.getProgressDrawable();
                    stars.getDrawable(2).setColorFilter(ContextCompat.getColor(G.getContext(), R.color.ratingbar), PorterDuff.Mode.SRC_ATOP);
                } catch (Exception ex) {
                    // keep the default star colour
                }
            }

            bazaarViewHolder.titleText.setText(bazaar.getTitle());
            String price = "";
            // Only all-digit prices get grouped, e.g. "1500000" becomes "1,500,000 تومان"; other
            // text is shown unchanged and null shows empty.
            if (bazaar.getPrice() != null && bazaar.getPrice().toString().trim().matches("^[0-9]*$") && !bazaar.getPrice().trim().equals("")) {
                DecimalFormat formatter = new DecimalFormat("#,###");
                // BigInteger accepts digit strings of any length, so long prices can't overflow.
                // The empty check above is needed because the * in the pattern also matches a
                // blank string.
                price = formatter.format(new BigInteger(bazaar.getPrice().trim())) + " تومان";
            } else if (bazaar.getPrice() != null && bazaar.getPrice().length() > 0) {
                price = bazaar.getPrice();
            }
            bazaarViewHolder.priceText.setText(price);
            bazaarViewHolder.categoryText.setText(bazaar.getSubCategory());
            bazaarViewHolder.locationText.setText(bazaar.getState() + " ، " + bazaar.getCity());
            bazaarViewHolder.dateText.setText(bazaar.getDate());

            // An effectively final copy that the anonymous listener can capture. The detail screen
            // gets this formatted text, not the raw price.
            String priceStr = price;
            bazaarViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listing id and the display price travel as extras under the keys
                    // "news_id" and "Price".
                    Intent intent = new Intent(activity, BazaarPostActivity.class);
                    intent.putExtra("news_id", bazaar.getId());
                    intent.putExtra("Price", priceStr);
                    activity.startActivity(intent);
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the banner layout and 1 the listing card, and these values must
        // match getItemViewType.
        switch (viewType) {
            case 0:
                View view = G.getLayoutInflater().inflate(R.layout.item_advertising_list, parent, false);
                return new AdViewHolder(view);
            case 1:
                View v = G.getLayoutInflater().inflate(R.layout.item_bazaar, parent, false);
                return new BazaarViewHolder(v);
        }
        return null;
    }

    /**
     * Looks up the listing card's views once per inflated row, so binding doesn't repeat
     * findViewById.
     */
    public class BazaarViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView image;
        private TextView titleText, categoryText, priceText, locationText, dateText;
        private TextView planText;
        private AppCompatRatingBar ratingBar;

        public BazaarViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_item);
            image = view.findViewById(R.id.imageItem);
            titleText = view.findViewById(R.id.txtTitelItemMasseg);
            categoryText = view.findViewById(R.id.txtCategory);
            priceText = view.findViewById(R.id.txtPrice);
            locationText = view.findViewById(R.id.txtLoction);
            dateText = view.findViewById(R.id.txtDateItemMasseg);
            // Badge that shows the plan label and colour chosen in onBindViewHolder.
            planText = view.findViewById(R.id.txtTitelItemMasseg3);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Banner row. Its image and click handler are set in the constructor rather than in
     * onBindViewHolder, because the single banner has no per-position data.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView adImage;

        public AdViewHolder(@NonNull View view) {
            super(view);
            adImage = view.findViewById(R.id.picAdvertising);

            // Repeats the banner rule; outside it the holder is left untouched.
            if (adType == null || adType.equals("1")) {
                if (adImageUrl != null) {
                    adImage.setVisibility(View.VISIBLE);
                    // GIF banners are loaded through asGif so they animate. G.getMimeType is given
                    // the banner URL to decide this.
                    if (G.getMimeType(adImageUrl).equals("image/gif")) {
                        com.bumptech.glide.Glide.with(activity).asGif().load(adImageUrl).placeholder(R.drawable.ads).into(adImage);
                    } else {
                        com.bumptech.glide.Glide.with(activity).load(adImageUrl).placeholder(R.drawable.ads).into(adImage);
                    }
                } else {
                    // With no image URL the banner takes no space, though its row still counts in
                    // getItemCount.
                    adImage.setVisibility(View.GONE);
                }

                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null link makes the tap do nothing.
                        if (adLink != null) {
                            // Links containing the site's own address open inside the app, through
                            // MainActivity with the URL as intent data; any other link goes to an
                            // external browser.
                            if (adLink.contains("https://www.newsportal.example/?")) {
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.setData(Uri.parse(adLink));
                                activity.startActivity(intent);
                            } else {
                                // prefer Chrome, fall back to a browser chooser
                                try {
                                    // If no app handles the googlechrome scheme, startActivity
                                    // throws ActivityNotFoundException, and the catch offers a
                                    // chooser for the plain link instead.
                                    Uri uri = Uri.parse("googlechrome://navigate?url=" + adLink);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(i);
                                } catch (Exception e) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adLink));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(Intent.createChooser(intent, "انتخاب مرورگر..."));
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
