/*
 * Decorates an ArrayAdapter of strings for a spinner by shifting every position query by one.
 * Position 0 maps to a placeholder row, and positions 1..n delegate to the wrapped adapter at
 * index position - 1. The placeholder is inflated fresh from nothingSelectedLayout on each call
 * and never reuses convertView. Real rows pass convertView through to the wrapped adapter, which
 * may reuse it.
 */
package ir.cyrofen.news.app.cyrofen.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a spinner's adapter and puts a leading "nothing chosen" row (text "انتخاب کنید") in front of
 * its items, so item i of the wrapped adapter sits at position i + 1.
 */
public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private static final String NOTHING_SELECTED = "انتخاب کنید";

    private final ArrayAdapter<String> adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater inflater;

    public CustomSpinnerAdapter(ArrayAdapter<String> adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 carries no data, so reading the selected item gives null until a real entry
        // is picked; position 3, for example, returns the wrapped adapter's item 2.
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the placeholder out of view recycling, so it is never handed
        // back as convertView to the wrapped adapter, whose row layout may differ.
        return position == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return nothingSelectedView(parent);
        }
        return adapter.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return nothingSelectedView(parent);
        }
        return adapter.getDropDownView(position - 1, convertView, parent);
    }

    private View nothingSelectedView(ViewGroup parent) {
        // The root of nothingSelectedLayout must be a TextView, or this cast throws.
        TextView textView = (TextView) inflater.inflate(nothingSelectedLayout, parent, false);
        textView.setText(NOTHING_SELECTED);
        return textView;
    }
}
