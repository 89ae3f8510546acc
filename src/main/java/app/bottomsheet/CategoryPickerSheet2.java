/*
 * Shows a full-screen category picker dialog with a two-column right-to-left grid, and reports the
 * user's choice through the listener given to setData. setData must run before the view is built,
 * because onCreateView passes the stored list to the adapter and the click handlers call the
 * stored listener. Picking a category only updates the toolbar title and the card label, and
 * remembers the choice in shared fields. Picking a subcategory can close the dialog and report it
 * directly. The all-items card then reports every category, the chosen category or the chosen
 * subcategory, depending on those fields.
 */
package app.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.appbar.AppBarLayout;

import app.adapter.CategoriesAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemCategoryBaazar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;

import java.util.List;

import androidx.core.content.ContextCompat;
public class CategoryPickerSheet2 extends DialogFragment {
    private List<CategoriesBazaar> categories;
    private CategoriesAdapter adapter;
    private RecyclerView categoryRecycler;
    private TextView allCategoriesText;
    private TextView toolbarTitle;
    private CardView allCategoriesCard;
    /**
     * Stays -1 until something is picked. While it is -1, the all-items card reports every
     * category with index 0.
     */
    private int selectedIndex = -1;
    private String selectedName = "";
    private OnSelectItemCategoryBaazar categoryListener;
    private LinearLayout parentLayout;
    private ImageView iconImage;
    /**
     * Set once any subcategory is picked and never cleared. After that, the card reports
     * "parent_subcategory" even if a top-level category is picked again.
     */
    private boolean hasSubCategory = false;
    /**
     * Set only when a top-level category is picked. It is kept apart from selectedName so that a
     * subcategory's title can still show the category it belongs to.
     */
    private String parentName = "";

    /**
     * Builds the adapter callback and the grid. It reads categories, so setData must have run
     * first. toolbarTitle and allCategoriesText must already be bound, because the callback writes
     * to them.
     */
    private void setupRecycler() {
        CategoriesAdapter.OnCategorySelectedListener listener = new CategoriesAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(String categoryName, int categoryIndex,
                                           String subCategoryName, int subCategoryIndex,
                                           boolean showAllCategories) {
                // A top-level pick arrives with categoryName set. The dialog stays open, and
                // nothing is reported to the listener.
                if (categoryName != null) {
                    selectedIndex = categoryIndex;
                    selectedName = categoryName;
                    parentName = categoryName;
                    toolbarTitle.setText(categoryName);
                    allCategoriesText.setText("تمام زیردسته های " + categoryName);
                } else if (subCategoryName != null) {
                    // selectedIndex still takes the category index, so a later card click reports
                    // the parent's index together with the subcategory name.
                    selectedIndex = categoryIndex;
                    selectedName = subCategoryName;
                    // Show selected subcategory with parent category name
                    toolbarTitle.setText(parentName + " » " + subCategoryName);
                    allCategoriesText.setText("تمام زیردسته های " + subCategoryName);
                    hasSubCategory = true;

                    // For example, picking subcategory 3 of category 2 with showAllCategories set
                    // closes the dialog and reports ("subCategoryList", name, 2, 3).
                    if (showAllCategories) {
                        dismiss();
                        categoryListener.onSelectCategory("subCategoryList", subCategoryName, selectedIndex, subCategoryIndex);
                    }
                }

                // This check runs separately from the branch above. A subcategory with index above
                // 0 reports "subSubCategoryList" only when showAllCategories has not already
                // reported it and closed the sheet.
                if (subCategoryIndex > 0 && subCategoryName != null && !showAllCategories) {
                    dismiss();
                    categoryListener.onSelectCategory("subSubCategoryList", subCategoryName, selectedIndex, subCategoryIndex);
                }
            }
        };
        // The grid has two columns per row.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(getActivity(), 2);
        categoryRecycler.setLayoutManager(layoutManager);
        adapter = new CategoriesAdapter(getActivity(), listener);
        adapter.setCategories(categories);
        categoryRecycler.setAdapter(adapter);
        categoryRecycler.setNestedScrollingEnabled(true);
        // Tells the RecyclerView that changes to its content do not change its own size.
        categoryRecycler.setHasFixedSize(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation is set here, after the dialog exists, because getDialog() returns the
        // dialog.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Must be called before the dialog is shown. Nothing set here survives recreation, which is
     * why onCreate dismisses a restored instance.
     */
    public void setData(List<CategoriesBazaar> categoryList, OnSelectItemCategoryBaazar listener) {
        this.categories = categoryList;
        this.categoryListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied here, and onStart then stretches the window to MATCH_PARENT in both
        // directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMaterialTheme);
        // A picker that the system recreates (after a rotation) no longer has its list and
        // listener, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with View.inflate and no parent, so the inflater and container passed in are
        // not used.
        View view = View.inflate(getContext(), R.layout.bottom_sheet_full_get_location_bazaar, null);

        parentLayout = (LinearLayout) view.findViewById(R.id.lyt_parent);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        allCategoriesCard = (CardView) view.findViewById(R.id.card_view_item);
        iconImage = (ImageView) view.findViewById(R.id.imgMore2);
        allCategoriesText = (TextView) view.findViewById(R.id.txtDateItemMasseg);

        iconImage.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_category_green));
        allCategoriesText.setText("تمام دسته ها");

        allCategoriesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the card reports ("all", label, 0, 0) and closes.
                if (selectedIndex == -1) {
                    categoryListener.onSelectCategory("all", "تمام دسته ها", 0, 0);
                    dismiss();
                } else {
                    if (hasSubCategory) {
                        // Show all items from the selected subcategory
                        categoryListener.onSelectCategory("parent_subcategory", selectedName, selectedIndex, 0);
                    } else {
                        // Show all items from parent category
                        categoryListener.onSelectCategory("all", selectedName, selectedIndex, 0);
                    }
                    dismiss();
                }
            }
        });

        toolbarTitle = (TextView) view.findViewById(R.id.name_toolbar);
        toolbarTitle.setText("انتخاب کنید");

        // Must come after toolbarTitle and allCategoriesText are bound, since the recycler
        // callback writes both.
        setupRecycler();

        // When getMode returns true, the card and the background switch to dark grey colors.
        if (G.getUserHelper().getMode()) {
            allCategoriesCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_800));
            parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_900));
        }

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
