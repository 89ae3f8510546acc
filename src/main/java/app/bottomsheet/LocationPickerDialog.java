/*
 * Shows a location picker as a plain dialog fragment with a list of states, driven by one of the
 * add or edit screens. A pick either updates the toolbar title, or reports a state or city to the
 * listener and asks the owning activity to close the picker. setDataForAdd or setDataForEdit must
 * be called before the view is created. Either one supplies the list, the listener and the
 * activity whose closeLocationFragment is called. Closing goes through that activity rather than
 * through dismiss, both after a final pick and from the close button.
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

import com.google.android.material.appbar.AppBarLayout;

import app.adapter.LocationAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarAddActivity;
import ir.cyrofen.news.app.cyrofen.activity.BazaarEditActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemLocationBaazar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.List;

import app.recycler.animation.TranslateYAnimationAdapter;
public class LocationPickerDialog extends DialogFragment {
    private List<LocationBaazar> locations;
    private LocationAdapter adapter;
    private RecyclerView locationRecycler;
    private TextView toolbarTitle;
    private OnSelectItemLocationBaazar listener;
    private ImageButton closeButton;
    private View rootView;
    private AppBarLayout appBarLayout;
    /**
     * Each of these is set only by its own setData method. The close paths check both for null, so
     * the picker works with either screen.
     */
    private BazaarAddActivity addActivity;
    private BazaarEditActivity editActivity;
    private LinearLayout parentLayout;
    private int selectedIndex;

    private void setupRecycler() {
        LocationAdapter.OnStateSelectListener selectionListener = new LocationAdapter.OnStateSelectListener() {
            @Override
            public void onStateSelected(String stateName, int stateIndex, String cityName, boolean showAllCities) {
                selectedIndex = stateIndex;
                // A state pick without showAllCities only renames the toolbar. Any other callback,
                // including a city pick, closes the picker and reports.
                if (stateName != null && !showAllCities) {
                    toolbarTitle.setText(stateName);
                } else {
                    if (addActivity != null) {
                        addActivity.closeLocationFragment();
                    }
                    if (editActivity != null) {
                        editActivity.closeLocationFragment();
                    }
                    // A non-null cityName takes precedence and reports ("city", cityName,
                    // stateIndex). Otherwise the report is ("state", stateName, stateIndex), and
                    // stateName is passed on as the adapter sent it.
                    if (cityName != null) {
                        listener.onSelectLocation("city", cityName, stateIndex);
                    } else {
                        listener.onSelectLocation("state", stateName, stateIndex);
                    }
                }
            }
        };
        // Built from the context held by G rather than from the activity.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        locationRecycler.setLayoutManager(layoutManager);
        adapter = new LocationAdapter(getActivity(), selectionListener);
        adapter.setStates(locations);
        // The location adapter is wrapped in TranslateYAnimationAdapter, and the wrapper, not the
        // inner adapter, is set on the list.
        TranslateYAnimationAdapter wrapperAdapter = new TranslateYAnimationAdapter<>(adapter, locationRecycler);
        locationRecycler.setAdapter(wrapperAdapter);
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
        // The title bar is removed, and the layout shows its own toolbar title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.onBackPressed();
        return dialog;
    }

    public void setDataForAdd(List<LocationBaazar> locationList, OnSelectItemLocationBaazar listener, BazaarAddActivity activity) {
        this.locations = locationList;
        this.listener = listener;
        this.addActivity = activity;
    }
    public void setDataForEdit(List<LocationBaazar> locationList, OnSelectItemLocationBaazar listener, BazaarEditActivity activity) {
        this.locations = locationList;
        this.listener = listener;
        this.editActivity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching to it, because the fragment framework
        // adds the view itself.
        rootView = inflater.inflate(R.layout.dialog_full_category_add_bazaar, container, false);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        locationRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.lyt_parent);

         appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
         locationRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
         closeButton = (ImageButton) rootView.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button does not call dismiss. It relies on the owning activity's
                // closeLocationFragment, so if neither activity is set, the button does nothing.
                if (addActivity != null) {
                    addActivity.closeLocationFragment();
                }
                if (editActivity != null) {
                    editActivity.closeLocationFragment();
                }
            }
        });
        toolbarTitle = (TextView) rootView.findViewById(R.id.name_toolbar);
        toolbarTitle.setText("انتخاب موقعیت");
        // Runs after toolbarTitle is bound, since the selection callback sets its text.
        setupRecycler();
        // When getMode returns true, only the background switches to dark grey. This layout's card
        // is not recolored.
        if (G.getUserHelper().getMode()) {
            parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_900));

        }
        return rootView;
    }
}
