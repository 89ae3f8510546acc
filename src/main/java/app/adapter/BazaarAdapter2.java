/*
 * Shows marketplace ads as cards in a RecyclerView. Batches are appended through addItems and the
 * list is emptied through clearItems, and both rebind every row. onCreateViewHolder inflates
 * item_bazaar and the holder caches its views. onBindViewHolder then loads the ad image with
 * Glide, applies night or day colors, sets a plan label and star rating from the plan string, and
 * formats the price. It also wires a click that opens BazaarPostActivity with the ad id and the
 * formatted price. The activity given to the constructor is Glide's lifecycle owner, the color
 * source and the launcher for the detail screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarPostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BazaarAdapter2 extends RecyclerView.Adapter<BazaarAdapter2.BazaarViewHolder> {

    private final String tag = BazaarAdapter2.class.getSimpleName();
    private Activity activity;
    /**
     * Backing list for the rows; it is only appended to or cleared, so positions follow the order
     * in which batches arrive.
     */
    private List<Bazaar> bazaars = new ArrayList<>();

    public BazaarAdapter2(Activity activity) {
        this.activity = activity;
    }

    public void clearItems() {
        bazaars.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BazaarViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = G.getLayoutInflater()
                .inflate(R.layout.item_bazaar, viewGroup, false);
        return new BazaarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BazaarViewHolder bazaarViewHolder, int i) {
        final Bazaar bazaar = bazaars.get(i);

        String bindMessage = "onBindViewHolderbazaar: " + bazaar.getTitle();

        // A null or empty image string falls back to a fixed default image address, so every row
        // requests some image; both requests show the logo drawable while loading and fetch a
        // tenth-size thumbnail first.
        if (bazaar.getImage() != null && !bazaar.getImage().isEmpty()) {
            Glide.with(activity)
                    .load(bazaar.getImage())
                    .thumbnail(0.1f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.logo)
                    .into(bazaarViewHolder.imageView);
        } else {
            Glide.with(this.activity)
                    .load("http://www.market.example/images/estate_images/default.png")
                    .thumbnail(0.1f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.logo)
                    .into(bazaarViewHolder.imageView);
        }

        // Both branches set every text color and the card background, which matters because
        // holders are recycled: a row bound in one mode must not keep the colors of an earlier
        // binding in the other mode.
        if (G.getUserHelper().getMode()) {
            bazaarViewHolder.titleText.setTextColor(Color.WHITE);
            bazaarViewHolder.dateText.setTextColor(Color.WHITE);
            bazaarViewHolder.priceText.setTextColor(Color.WHITE);
            bazaarViewHolder.categoryText.setTextColor(Color.WHITE);
            bazaarViewHolder.locationText.setTextColor(Color.WHITE);
            bazaarViewHolder.cardView.setCardBackgroundColor(ContextCompat
                    .getColorStateList(activity, R.color.tablayout_text_color_n));
        } else {
            bazaarViewHolder.titleText.setTextColor(ContextCompat
                    .getColorStateList(activity, R.color.primary_text));
            bazaarViewHolder.dateText.setTextColor(ContextCompat
                    .getColorStateList(activity, R.color.secondary_text));
            bazaarViewHolder.priceText.setTextColor(ContextCompat
                    .getColorStateList(activity, R.color.blue_700));
            bazaarViewHolder.categoryText.setTextColor(ContextCompat
                    .getColorStateList(activity, R.color.secondary_text));
            bazaarViewHolder.locationText.setTextColor(ContextCompat
                    .getColorStateList(activity, R.color.secondary_text));
            bazaarViewHolder.cardView.setCardBackgroundColor(ContextCompat
                    .getColorStateList(activity, R.color.white));
        }


        // Plan "8" gets the red label, any other non-null value except "0" gets the green label,
        // and "0" gets the grey label; when the plan is null none of the branches run, so the
        // label is not set here.
        if (bazaar.getPlan() != null && bazaar.getPlan().equals("8")) {
            bazaarViewHolder.planText.setText("آگهی فوری");
            bazaarViewHolder.planText.setBackgroundColor(activity.getResources()
                    .getColor(R.color.red_700));
        } else if (bazaar.getPlan() != null && !bazaar.getPlan().equals("0") &&
                !bazaar.getPlan()
                        .equals("8")) {
            bazaarViewHolder.planText.setText("آگهی ویژه");
            bazaarViewHolder.planText.setBackgroundColor(activity.getResources()
                    .getColor(R.color.colorGreen));
        } else if (bazaar.getPlan() != null && bazaar.getPlan().equals("0")) {
            bazaarViewHolder.planText.setText("آگهی رایگان");
            bazaarViewHolder.planText.setBackgroundColor(activity.getResources()
                    .getColor(R.color.grey_400));
        }


        // For any non-null plan other than "0", the plan is both the star count and the rating, so
        // it must be an integer string here. For example, plan "3" gives three stars with rating
        // 3.0, all filled. Plan "0" or null hides the bar with INVISIBLE, which keeps its space in
        // the layout.
        if (bazaar.getPlan() != null && !bazaar.getPlan().equals("0")) {
            bazaarViewHolder.ratingBar.setVisibility(View.VISIBLE);

            float floatRating = Float.parseFloat(bazaar.getPlan());
            bazaarViewHolder.ratingBar.setNumStars(Integer.parseInt(bazaar.getPlan()));
            bazaarViewHolder.ratingBar.setRating(floatRating);

            try {
                // Tints the layer at index 2 of the rating bar's progress drawable; any exception
                // from the cast or lookup is caught, so the row still binds with the default star
                // color.
                LayerDrawable stars = (LayerDrawable) bazaarViewHolder.ratingBar.getProgressDrawable();
                stars.getDrawable(2)
                        .setColorFilter(ContextCompat.getColor(G.getContext(),
                                R.color.ratingbar), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception e) {
                String ex = "Exception: " + e;


            }
        } else bazaarViewHolder.ratingBar.setVisibility(View.INVISIBLE);

        bazaarViewHolder.titleText.setText(bazaar.getTitle());
        String price = "";

        // A price that is all digits and not empty is formatted: "1500000" becomes "1,500,000"
        // followed by the currency word. BigInteger parses digit strings of any length, so long
        // prices do not overflow. A whitespace-only price passes the regex after trimming but
        // fails the empty check, so it falls to the next branch.
        if (bazaar.getPrice() != null && bazaar.getPrice()
                .toString()
                .trim()
                .matches("^[0-9]*$") && !bazaar.getPrice()
                .trim().equals("")) {
            price = new DecimalFormat("#,###").format(new BigInteger(bazaar.getPrice().trim())) + " " + "تومان";

        } else if (bazaar.getPrice() != null && bazaar.getPrice().length() > 0) {
            price = bazaar.getPrice();

        }
        bazaarViewHolder.priceText.setText(price);

        bazaarViewHolder.categoryText.setText(bazaar.getSubCategory());
        bazaarViewHolder.locationText.setText(bazaar.getState() + " ، " + bazaar.getCity());
        bazaarViewHolder.dateText.setText(bazaar.getDate());

        // The click handler captures the bound ad and the formatted price, so the detail screen
        // receives the same price text the row displays.
        String priceForIntent = price;
        bazaarViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clickMessage = "onCsdasdasdaslick: " + bazaar.getId();
                Intent intent = new Intent(activity, BazaarPostActivity.class);
                intent.putExtra("news_id", bazaar.getId());
                intent.putExtra("Price", priceForIntent);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bazaars.size();
    }

    public void addItems(List<Bazaar> newsList) {
        bazaars.addAll(newsList);
        notifyDataSetChanged();
    }

    public class BazaarViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleText;
        private TextView categoryText;
        private TextView priceText;
        private TextView locationText;
        private TextView dateText;
        private CardView cardView;
        private AppCompatRatingBar ratingBar;
        private TextView planText;

        public BazaarViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_item);
            imageView = itemView.findViewById(R.id.imageItem);
            titleText = itemView.findViewById(R.id.txtTitelItemMasseg);
            TextView visitText = itemView.findViewById(R.id.txtVisitItemPeopleNews2);
            categoryText = itemView.findViewById(R.id.txtCategory);
            priceText = itemView.findViewById(R.id.txtPrice);
            locationText = itemView.findViewById(R.id.txtLoction);
            dateText = itemView.findViewById(R.id.txtDateItemMasseg);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            planText = itemView.findViewById(R.id.txtTitelItemMasseg3);
        }
    }
}
