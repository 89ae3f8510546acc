/*
 * Shows marketplace categories one level at a time, with a drill-down on tap. setCategories sorts
 * a flat list into three pools by each item's parent and categoryId fields, and only the current
 * level, held in rootCategories, is displayed. Tapping a card looks for that item's children,
 * first in subCategories and on later levels in childCategories. If children are found they
 * replace the shown level; if none are found the tap is reported as a leaf. The listener hears
 * about every tap, and its isLeaf flag tells the caller whether the grid moved down.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    /**
     * The level currently on screen: first the top categories, then replaced on each descent.
     */
    private List<CategoriesBazaar> rootCategories = new ArrayList<>();
    /**
     * Second-level candidates, matched by categoryId against a tapped root's id. It becomes null
     * after the first descent, which switches the click handler over to childCategories.
     */
    private List<CategoriesBazaar> subCategories = new ArrayList<>();
    /**
     * Deeper categories, matched by parent against the tapped item's id.
     */
    private List<CategoriesBazaar> childCategories = new ArrayList<>();
    private Activity activity;
    private OnCategorySelectedListener listener;

    public CategoriesAdapter(Activity activity, OnCategorySelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setCategories(List<CategoriesBazaar> categoriesBazaars) {

        childCategories.clear();
        // A new list rather than clear(), because an earlier descent may have set subCategories to
        // null; this also restores the first-level search.
        subCategories = new ArrayList<>();
        rootCategories.clear();

        // split into root, second level and deeper categories
        for (int i = 0; i < categoriesBazaars.size(); i++) {
            // Example: parent 0 with categoryId 0 is a root; parent 0 with categoryId 4 is a child
            // of the root whose id is 4; parent 12 with categoryId 4 shows under the item whose id
            // is 12. Entries that fit none of these patterns, such as parent above 0 with
            // categoryId 0, are dropped.
            if (categoriesBazaars.get(i).getParent() == 0 && categoriesBazaars.get(i).getCategoryId() == 0)
                rootCategories.add(categoriesBazaars.get(i));
            else if (categoriesBazaars.get(i).getParent() == 0 && categoriesBazaars.get(i).getCategoryId() > 0)
                subCategories.add(categoriesBazaars.get(i));
            else if (categoriesBazaars.get(i).getParent() > 0 && categoriesBazaars.get(i).getCategoryId() > 0)
                childCategories.add(categoriesBazaars.get(i));
        }

        notifyDataSetChanged();
    }

    public void clearRootCategories() {
        rootCategories.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoriesBazaar category = rootCategories.get(position);
        // Only dark mode overrides the title and card colours; light mode keeps the layout's own.
        boolean isDark = G.getUserHelper().getMode();
        if (isDark) {
            holder.titleText.setTextColor(Color.WHITE);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColorStateList(activity, R.color.tablayout_text_color_n));
        }

        // The colour is hex without the leading #, so "ff5722" becomes #ff5722. Text that
        // Color.parseColor can't read makes it throw IllegalArgumentException.
        if (category.getColor() != null
                && !category.getColor().isEmpty()) {
            // SRC_IN recolours the rounded background shape to the category colour while keeping
            // its outline.
            Drawable myDrawable = activity.getResources().getDrawable(R.drawable.curve_shap_item_baazar);
            myDrawable.setColorFilter(Color.parseColor("#" + category.getColor()), PorterDuff.Mode.SRC_IN);

            holder.colorView.setBackgroundColor(Color.parseColor("#" + category.getColor()));
            holder.backgroundView.setBackground(myDrawable);
        } else {
            // Categories without a colour get a dark grey shape and strip.
            Drawable myDrawable = activity.getResources().getDrawable(R.drawable.curve_shap_item_baazar);
            myDrawable.setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN);
            holder.backgroundView.setBackground(myDrawable);
            holder.colorView.setBackgroundColor(Color.parseColor("#333333"));
        }

        if (category.getIcon() != null
                && !category.getIcon().isEmpty()) {
            // The icon is a file name appended to the categories image path on the listing server;
            // without one, the local filter icon is shown.
            com.bumptech.glide.Glide.with(activity)
                    .load("http://www.bazar.newsportal.example/images/categories/" + category.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.icon);
        } else {
            com.bumptech.glide.Glide.with(activity).load(R.drawable.ic_filter_list)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.icon);
        }

        // When the category name is null, the subCategory name becomes the title.
        if (category.getCategory() != null) {
            holder.titleText.setText(category.getCategory());
        } else {
            holder.titleText.setText(category.getSubCategory());
        }

        // descend one level; the sub category list is used only once
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CategoriesBazaar> addList = new ArrayList<>();
                // subCategories is set to null once the first level is entered, so later taps search
                // childCategories. This one-shot switch means a fresh setCategories call is needed
                // to browse from the top again.
                if (subCategories != null) {
                    for (int i = 0; i < subCategories.size(); i++) {
                        if (subCategories.get(i).getCategoryId() == category.getId()) {
                            // Children take the tapped item's colour so the next level keeps the
                            // same tint. This writes into the shared objects themselves.
                            subCategories.get(i).setColor(category.getColor());
                            addList.add(subCategories.get(i));
                        }
                    }
                    // A match means the tap descends: the listener gets isLeaf false and the shown
                    // level is swapped for the children. No match leaves the grid as it is and
                    // reports isLeaf true.
                    if (addList.size() > 0) {
                        listener.onCategorySelected(category.getCategory(), category.getId(), category.getSubCategory(), category.getParent(), false);
                        subCategories = null;
                        clearRootCategories();
                        addRootCategories(addList);
                    } else {
                        listener.onCategorySelected(category.getCategory(), category.getId(), category.getSubCategory(), category.getParent(), true);
                    }
                } else if (childCategories != null) {
                    // Matching on parent lets this branch go down any number of levels, because
                    // each tap filters childCategories against the id just tapped.
                    for (int i = 0; i < childCategories.size(); i++) {
                        if (childCategories.get(i).getParent() == category.getId()) {
                            childCategories.get(i).setColor(category.getColor());
                            addList.add(childCategories.get(i));
                        }
                    }
                    if (addList.size() > 0) {
                        listener.onCategorySelected(category.getCategory(), category.getId(), category.getSubCategory(), category.getParent(), false);
                        clearRootCategories();
                        addRootCategories(addList);
                    } else {
                        listener.onCategorySelected(category.getCategory(), category.getId(), category.getSubCategory(), category.getParent(), true);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = G.getLayoutInflater().inflate(R.layout.item_category_bazaar, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Appends to the shown level; the click handler calls clearRootCategories first, so the new
     * level replaces the old one.
     */
    public void addRootCategories(List<CategoriesBazaar> categories) {
        rootCategories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rootCategories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView icon;
        private View backgroundView, colorView;
        private TextView titleText;

        public CategoryViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_item);
            icon = view.findViewById(R.id.imgMore2);
            backgroundView = view.findViewById(R.id.viewBackgrand);
            colorView = view.findViewById(R.id.viewLinear);
            titleText = view.findViewById(R.id.txtDateItemMasseg);

        }
    }

    /**
     * Receives every tap with the tapped item's names and ids. isLeaf is true when the item had no
     * children and the grid stayed where it was.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(String category, int categoryId, String subCategory, int parentId, boolean isLeaf);
    }
}
