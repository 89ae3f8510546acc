/*
 * Shows key/value rows, where each row is a list whose first entry is the label and second the
 * value, colored for the user's night-mode setting. Values under keys that start with certain
 * fixed prefixes get grouping separators before display. One group is treated as a whole number of
 * any size and gets a fixed unit suffix, and the other is parsed as an int with no suffix. Rows
 * are appended by addRows, which redraws the whole list.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {

    private Activity activity;
    /**
     * Each row needs at least two entries, because binding reads index 0 and index 1 without
     * checking.
     */
    private List<List<String>> rows = new ArrayList<>();

    public InfoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Appends after the existing rows, and duplicates are kept.
     */
    public void addRows(List<List<String>> news) {
        rows.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InfoViewHolder viewHolder, int i) {
        List<String> row = rows.get(i);
        if (G.getUserHelper().getMode()) {
            viewHolder.keyText.setTextColor(Color.WHITE);
            viewHolder.valueText.setTextColor(Color.WHITE);
            viewHolder.expandLayout.setBackgroundColor(activity.getResources().getColor(R.color.grey_800));
        } else {
            viewHolder.keyText.setTextColor(ContextCompat.getColorStateList(activity, R.color.secondary_text));
            viewHolder.valueText.setTextColor(ContextCompat.getColorStateList(activity, R.color.primary_text));
            viewHolder.expandLayout.setBackgroundColor(Color.WHITE);
        }
        // Rows whose key starts with one of three fixed prefixes have a digits-only value grouped
        // and given a fixed unit suffix. Any other value is shown as the raw text.
        if (row.get(0).startsWith("\u0642\u06cc\u0645\u062a \u06a9\u0644") || row.get(0).startsWith("\u0648\u062f\u06cc\u0639\u0647") || row.get(0).startsWith("\u0627\u062c\u0627\u0631\u0647 \u0645\u0627\u0647\u06cc\u0627\u0646\u0647")) {
            // The empty check is needed because the pattern also matches an empty string, which
            // the number parse would reject.
            if (row.get(1) != null && row.get(1).toString().trim().matches("^[0-9]*$") && !row.get(1).trim().equals("")) {
                // BigInteger accepts a digit string of any length, so "1500000" becomes
                // "1,500,000" followed by the suffix. The separator comes from the default locale.
                BigInteger value = new BigInteger(row.get(1).trim());
                DecimalFormat formatter = new DecimalFormat("#,###");
                String formattedValue = formatter.format(value);
                viewHolder.valueText.setText(formattedValue + " \u062a\u0648\u0645\u0627\u0646");
            } else viewHolder.valueText.setText(row.get(1));
        } else {
            viewHolder.valueText.setText(row.get(1));
        }
        // This check runs after the one above, and when it matches it overwrites the value text
        // set there.
        if (
                 row.get(0).startsWith("\u0645\u062a\u0631\u0627\u0698") ||
                 row.get(0).startsWith("\u06a9\u0627\u0631\u06a9\u0631\u062f")
        ) {
            if (row.get(1) != null && !row.get(1).equals("")) {
                try {
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    // Only values within int range are grouped: "12000" becomes "12,000".
                    // "3000000000", "12.5" or any other text throws, and the raw value is shown
                    // instead.
                    int i_ = Integer.parseInt(row.get(1));
                    String v = formatter.format(i_);
                    viewHolder.valueText.setText(v);
                } catch (Exception e) {
                    String v = "Exception: " + e;
                    viewHolder.valueText.setText(row.get(1));
                }
            } else {
                viewHolder.valueText.setText(row.get(1));
            }
        }
        // The key is shown as the same unmodified string that the prefix checks above tested.
        viewHolder.keyText.setText(row.get(0));

        viewHolder.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = G.getLayoutInflater().inflate(R.layout.item_info_ads, viewGroup, false);
        return new InfoViewHolder(view);
    }

    /**
     * Holds the row's key and value text views and the container whose background carries the mode
     * color.
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        private TextView keyText, valueText;
        private LinearLayout expandLayout;

        public InfoViewHolder(View view) {
            super(view);
            expandLayout = (LinearLayout) view.findViewById(R.id.expandLayoutItem);
            keyText = (TextView) view.findViewById(R.id.txtKeyInfoAds);
            valueText = (TextView) view.findViewById(R.id.txtValueInfoAds);
        }

    }
}
