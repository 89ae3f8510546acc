/*
 * Shows earthquakes as cards, with an icon chosen by magnitude band and colors set by the user's
 * night-mode flag, and opens a detail screen when a card is tapped. Callers fill the list with
 * addEarthquakes and empty it with clearItems, and each call redraws the whole list. Magnitudes
 * may hold non-ASCII digits, so onBindViewHolder converts them with toEnglishDigits before
 * parsing.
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

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.EarthquakeActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelNerkh.Earthquake;

import java.util.ArrayList;
import java.util.List;

public class EarthquakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items in display order. The position passed to onBindViewHolder indexes straight into this
     * list.
     */
    private final List<Earthquake> items = new ArrayList<>();
    private final Activity activity;

    public EarthquakeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passes id, region and magnitude to the detail screen under the keys "id", "reg" and "mag",
     * so the receiving screen must read those same keys.
     */
    private void openDetail(Earthquake item, View v) {
        Intent i = new Intent(activity, EarthquakeActivity.class);
        i.putExtra("id", item.getId());
        i.putExtra("reg", item.getRegion());
        i.putExtra("mag", item.getMagnitude());
        activity.startActivity(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = G.getLayoutInflater().inflate(R.layout.item_earthquake, parent, false);
        return new EarthquakeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int Position) {
        if (holder instanceof EarthquakeViewHolder) {
            final EarthquakeViewHolder nHolder = (EarthquakeViewHolder) holder;
            final Earthquake item = items.get(Position);
            // The magnitude is converted first because Float.parseFloat accepts only ASCII digits.
            // Text that is still not a number after conversion throws NumberFormatException here.
            String mag = toEnglishDigits(item.getMagnitude());
            // Each band includes its upper bound: 2.0 gets icon_0, 3.5 and 4.0 get icon_2, 5.1
            // gets icon_4, and any value above 6 gets icon_6.
            if (0 <= Float.parseFloat(mag) && Float.parseFloat(mag) <= 2 ) {
                nHolder.optionIcon.setImageResource(R.drawable.earthquake_icon_0);
            } else if (2 < Float.parseFloat(mag) && Float.parseFloat(mag) <= 4 ) {
                nHolder.optionIcon.setImageResource(R.drawable.earthquake_icon_2);
            } else if (4 < Float.parseFloat(mag) && Float.parseFloat(mag) <= 6) {
                nHolder.optionIcon.setImageResource(R.drawable.earthquake_icon_4);
            } else {
                nHolder.optionIcon.setImageResource(R.drawable.earthquake_icon_6);
            }
            nHolder.titleText.setText(item.getRegion());
            nHolder.shortTitleText.setText(item.getTime());
            // The label shows the magnitude as received, not the converted text used for the band
            // choice.
            nHolder.magText.setText(item.getMagnitude());

            // Both branches set the same views, so a recycled holder never keeps colors from the
            // other mode.
            if (G.getUserHelper().getMode()) {
                nHolder.titleText.setTextColor(ContextCompat.getColorStateList(activity, R.color.title_night));
                nHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view_night));
            } else {
                nHolder.titleText.setTextColor(ContextCompat.getColorStateList(activity, R.color.title));
                nHolder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.card_view));
            }

            nHolder.cardView.setOnClickListener(v -> {
                openDetail(item, v);
            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static String toEnglishDigits(String str) {
        char[] charArray = str.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char  c : charArray)
            if (Character.isDigit(c))
                builder.append((Character.getNumericValue(c) - Character.getNumericValue('\u06f0')) + 0);
            else
                builder.append(c);
        return builder.toString();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addEarthquakes(List<Earthquake> newItems) {
        // New items go after the existing ones, and duplicates are not removed.
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's child views once per inflated layout, so binding does not search the
     * layout again.
     */
    public static class EarthquakeViewHolder extends RecyclerView.ViewHolder {

        private final TextView shortTitleText;
        private final TextView magText;
        private final TextView titleText;
        private final ImageView optionIcon;
        private final CardView cardView;

        public EarthquakeViewHolder(View itemView) {
            super(itemView);
            shortTitleText = itemView.findViewById(R.id.short_title);
            magText = itemView.findViewById(R.id.mag_text);
            titleText = itemView.findViewById(R.id.title);
            optionIcon = itemView.findViewById(R.id.option_icon);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
