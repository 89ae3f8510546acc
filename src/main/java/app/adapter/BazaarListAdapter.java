/*
 * Shows a user's Bazaar ads as cards in a RecyclerView. Each row gets an image loaded through
 * Glide, the title, view count, price with thousands grouping, sub-category, location, date and a
 * status label worked out from the ad's string flags. The adapter owns the items list. Callers
 * fill it with addItems, empty it with clearItems, or edit one row with updateItem, and each of
 * these redraws the list. Tapping a card opens a BazaarActionSheet and hands it the row's Bazaar,
 * its position, the items list, this adapter and the activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.bottomsheet.BazaarActionSheet;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserManageActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BazaarListAdapter extends RecyclerView.Adapter<BazaarListAdapter.BazaarViewHolder> {

    /**
     * Backing list that every position refers to. openManageDialog passes this same list object to
     * the action sheet, so the sheet sees the rows as they are at the time of the tap.
     */
    private List<Bazaar> items = new ArrayList<>();
    private Activity activity;
    /**
     * Matches a whole string made only of ASCII digits, zero or more of them. "1500000" passes,
     * while "1,500,000" or "12.5" do not.
     */
    private String numberRegex = "^[0-9]*$";


    public BazaarListAdapter(Activity activity) {
        this.activity = activity;

    }

    /**
     * Appends to the end without checking for duplicates, so adding the same page twice shows its
     * ads twice. Every row is then redrawn.
     */
    public void addItems(List<Bazaar> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row without touching the list, for when Bazaar objects were changed in place
     * elsewhere.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Edits the Bazaar at position in place and redraws only that row. position must be in
     * 0..size-1, or items.get throws IndexOutOfBoundsException before any field changes.
     */
    public void updateItem(int position, String title, String category, String subCategory, String price, List<String> images) {
        items.get(position).setTitle(title);
        items.get(position).setCategory(category);
        items.get(position).setSubCategory(subCategory);
        items.get(position).setPrice(price);
        items.get(position).setImages(images);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public BazaarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the layout's size parameters apply, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = G.getLayoutInflater().inflate(R.layout.item_bazaar_account, parent, false);
        return new BazaarViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BazaarViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // position is fixed when the row is bound and is also captured by the click listener
        // below.
        final Bazaar bazaar = items.get(position);

        //----------------- load image ----------------
        if (bazaar.getImage() != null && !bazaar.getImage().isEmpty()) {
            // thumbnail(0.1f) first shows a copy at one tenth of the size. The logo placeholder
            // covers the gap until either image is ready.
            Glide.with(activity)
                    .load(bazaar.getImage())
                    .thumbnail(0.1f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.logo)
                    .into(holder.imageView);
        } else {
            // A null or empty image string falls back to a fixed default image, loaded with the
            // same options.
            Glide.with(activity)
                    .load("http://www.classifieds.example/images/estate_images/default.jpg")
                    .thumbnail(0.1f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.logo)
                    .into(holder.imageView);
        }

        // When getMode() returns true, all six text views turn white and the card background comes
        // from tablayout_text_color_n. When it returns false, nothing is set here.
        if (G.getUserHelper().getMode()) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.viewsCountView.setTextColor(Color.WHITE);
            holder.dateView.setTextColor(Color.WHITE);
            holder.priceView.setTextColor(Color.WHITE);
            holder.categoryView.setTextColor(Color.WHITE);
            holder.locationView.setTextColor(Color.WHITE);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.tablayout_text_color_n));
        }

        holder.titleView.setText(bazaar.getTitle());
        holder.viewsCountView.setText(bazaar.getViewCount());
        String Price;
        // The regex also accepts an empty string, which is why emptiness is checked separately.
        // Both the regex and the parse use the trimmed text. Example: "1500000" becomes 1,500,000.
        if (bazaar.getPrice() != null && bazaar.getPrice().trim().matches(numberRegex) && !bazaar.getPrice().trim().equals("")) {
            // The regex limits the text to digits; BigInteger holds digit strings of any length.
            BigInteger price = new BigInteger(bazaar.getPrice().trim());
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            Price = decimalFormat.format(price);
            // The formatted number is followed by a fixed unit word. For example, "250000" shows
            // as 250,000 and then that word.
            holder.priceView.setText(Price + " تومان ");
        } else {
            // Price text that is not purely digits is shown unchanged, for example "12,000" or a
            // word. A null price or an empty string shows nothing.
            if (bazaar.getPrice() != null && bazaar.getPrice().length() > 0) {
                holder.priceView.setText(bazaar.getPrice());
            } else {
                holder.priceView.setText("");
            }
        }

        holder.categoryView.setText(
                bazaar.getSubCategory()
        );
        // The location reads as state, a separator, then city, joined by string concatenation.
        holder.locationView.setText(
                bazaar.getState()
                        +
                        " ، "
                        +
                        bazaar.getCity()
        );
        holder.dateView.setText(bazaar.getDate());

        // The status checks run in order and a later match overwrites an earlier one. The getters
        // are called on the strings directly, so a null flag throws. When no check matches,
        // statusView is left empty.
        holder.statusView.setText("");
        if (bazaar.getPaid().equals("1") &&
                bazaar.getShown().equals("1") &&
                bazaar.getActive().equals("1")) {
            holder.statusView.setText("در انتظار پرداخت");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_600));
        }

        if (bazaar.getPaid().equals("2") &&
                bazaar.getShown().equals("1") &&
                bazaar.getActive().equals("1")) {
            holder.statusView.setText("منقضی شده");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_600));
        }

        // Only a rejected ad (flag 2) overwrites the expired label.
        if (bazaar.getPaid().equals("2") &&
                bazaar.getShown().equals("1") &&
                bazaar.getActive().equals("1") &&
                bazaar.getRejected().equals("2")) {
            holder.statusView.setText("رد شده");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_600));
        }

        if (bazaar.getShown().equals("2") &&
                bazaar.getActive().equals("2") &&
                bazaar.getRejected().equals("1") &&
                bazaar.getExpired().equals("1")) {
            holder.statusView.setText("منتشر شده");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.green_600));
        }

        // This check runs last, so it overrides the earlier red labels when its flags also hold.
        // For example, paid=1, shown=1, active=1, rejected=1 and expired=1 first gets the payment
        // label and then ends with this orange one.
        if (bazaar.getShown().equals("1") &&
                bazaar.getActive().equals("1") &&
                bazaar.getRejected().equals("1") &&
                bazaar.getExpired().equals("1")) {
            holder.statusView.setText("منتظر تایید");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.orange_600));
        }

        // The listener is replaced on every bind, so a recycled card always opens the sheet for
        // the ad it shows now.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openManageDialog(bazaar, position);
            }
        });

    }

    /**
     * Requires activity to be a UserManageActivity, because its fragment manager is used to show
     * the sheet. Any other Activity throws ClassCastException here.
     */
    public void openManageDialog(Bazaar bazaar, final int position) {
        BazaarActionSheet myActionSheet = new BazaarActionSheet();
        myActionSheet.setData(bazaar, position, items, this, activity);
        myActionSheet.show(((UserManageActivity) activity).getSupportFragmentManager(), myActionSheet.getTag());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated card, so binding only sets values.
     */
    public class BazaarViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;
        private TextView titleView;
        private TextView viewsCountView;
        private TextView dateView;
        private TextView categoryView;
        private TextView locationView;
        private TextView priceView;
        private TextView statusView;


        public BazaarViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view_item);
            imageView = itemView.findViewById(R.id.imageItem);
            titleView = itemView.findViewById(R.id.txtTitelItemMasseg);
            viewsCountView = itemView.findViewById(R.id.viewsCountItem);
            categoryView =itemView.findViewById(R.id.txtCategory);
            priceView = itemView.findViewById(R.id.txtPrice);
            locationView = itemView.findViewById(R.id.txtLoction);
            dateView = itemView.findViewById(R.id.txtDateItemMasseg);
            statusView = itemView.findViewById(R.id.txtIsActive);

        }
    }

}
