/*
 * Shows a full-dialog picker that lets the user choose a bazaar category from a two-span grid. The
 * caller must first call setupForAdd or setupForEdit to hand over the category list, the selection
 * listener and the host activity, because onCreateView builds the grid from them at once. The
 * adapter's callback records the tapped top category and updates the toolbar title. On a final
 * choice it asks the host to close the picker and reports the result to the listener. Closing goes
 * through the host's closeCategoryFragment, both from the close button and from a selection.
 */
package app.bottomsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoriesAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarAddActivity;
import ir.cyrofen.news.app.cyrofen.activity.BazaarEditActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemCategoryBaazar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;

import java.util.List;

public class CategoryPickerSheet extends DialogFragment {
    private List<CategoriesBazaar> categories; // Data source
    private OnSelectItemCategoryBaazar listener; // Click callback
    /**
     * Set by setupForAdd or setupForEdit. Whichever of these two fields is non-null is told to
     * close the picker, and both are told if both setups ran.
     */
    private BazaarAddActivity addActivity;
    private BazaarEditActivity editActivity;
    private CategoriesAdapter categoryAdapter;
    /**
     * Index of the last tapped top category, or -1 before any tap. It is reported as the string id
     * for both top and sub choices.
     */
    private int selectedIndex = -1;
    /**
     * Name of the last tapped top category, used as the left part of the "top » sub" title; it
     * stays empty until a top category is tapped.
     */
    private String selectedName = "";
    private View rootView;
    private RecyclerView recyclerView;
    private ImageButton closeButton;
    private LinearLayout parentLayout;
    private TextView titleView;

    /**
     * Needs recyclerView and titleView bound first, so it is called from onCreateView after the
     * lookups.
     */
    private void setupRecyclerView() {
        CategoriesAdapter.OnCategorySelectedListener categorySelectedListener = (topName, topIndex, subName, subIndex, hasChilds) -> {

            // A non-null topName means a top category was tapped; otherwise a non-null subName
            // means a subcategory was tapped. A callback with both names null changes nothing.
            if (topName != null) {
                selectedIndex = topIndex; // topIndex is int here
                selectedName = topName;
                titleView.setText(topName);
                if (hasChilds) {
                    // a root without children is itself the final choice
                    if (addActivity != null) addActivity.closeCategoryFragment();
                    if (editActivity != null) editActivity.closeCategoryFragment();
                    // Example: a top category at index 3 reports ("3", its name, 3, subIndex)
                    // after the host has been asked to close the picker.
                    listener.onSelectCategory("" + selectedIndex, topName, topIndex, subIndex);
                }
            } else if (subName != null) {
                // With the flag false the choice is not final: the title shows the path, for
                // example "A » B", and the picker stays open.
                if (!hasChilds) titleView.setText(selectedName + " » " + subName);
                if (hasChilds) {
                    // final choice: close the picker and report it
                    if (addActivity != null) addActivity.closeCategoryFragment();
                    if (editActivity != null) editActivity.closeCategoryFragment();
                    // The string id is the stored index from the earlier top tap, not subIndex; if
                    // no top category was tapped first, it is "-1".
                    listener.onSelectCategory("" + selectedIndex, subName, topIndex, subIndex);
                }
            }
        };
        RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        categoryAdapter = new CategoriesAdapter(getActivity(), categorySelectedListener);
        // داده اولیه
        categoryAdapter.setCategories(categories);
        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        // Lets RecyclerView skip laying itself out again when items change, as its own size does
        // not follow the adapter's contents.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker that the system recreates (after a rotation) no longer has its list, listener
        // and screen, so it closes with the back stack entry that opened it.
        if (savedInstanceState != null) getParentFragmentManager().popBackStack();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the dialog's title bar; a window feature has to be requested before the dialog's
        // content is set, which is why it happens here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.onBackPressed();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Call this before the picker is shown. Only addActivity is set, so closing and results go to
     * the add screen.
     */
    public void setupForAdd(List<CategoriesBazaar> initialList, OnSelectItemCategoryBaazar listener, BazaarAddActivity activity) {
        this.categories = initialList;
        this.listener = listener;
        this.addActivity = activity;
    }

    /**
     * Call this before the picker is shown. Only editActivity is set, so closing goes to the edit
     * screen.
     */
    public void setupForEdit(List<CategoriesBazaar> initialList, OnSelectItemCategoryBaazar listener, BazaarEditActivity activity) {
        this.categories = initialList;
        this.listener = listener;
        this.editActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_full_category_add_bazaar, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        closeButton = rootView.findViewById(R.id.bt_close);
        parentLayout = rootView.findViewById(R.id.lyt_parent);
        // The button does not dismiss the dialog itself; closing is left to the host's
        // closeCategoryFragment.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addActivity != null) addActivity.closeCategoryFragment();
                if (editActivity != null) editActivity.closeCategoryFragment();
            }
        });
        titleView = rootView.findViewById(R.id.name_toolbar);
        titleView.setText("انتخاب دسته بندی");
        setupRecyclerView();
        // When the user helper's mode is true, the parent layout gets the grey_900 background;
        // otherwise the layout keeps its own background.
        if (G.getUserHelper().getMode()) {
            parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_900));
        }
        return rootView;
    }
}
