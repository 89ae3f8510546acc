/*
 * Shows a location picker as a bottom sheet with a list of states. A pick either refines the
 * selection in place, or closes the sheet and reports a state or city to the listener given to
 * setData. The whole view is built in onCreateDialog. That method also stores the sheet's
 * BottomSheetBehavior in a field, which onStart uses to collapse the sheet and a callback uses to
 * dismiss it once it is hidden. The all-locations card reports either everywhere or the last
 * chosen state, whose name it reads back from the toolbar title.
 */
package app.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapter.LocationAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemLocationBaazar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.List;

import androidx.core.content.ContextCompat;
import app.recycler.animation.TranslateYAnimationAdapter;
public class LocationPickerSheet extends BottomSheetDialogFragment {
    private BottomSheetBehavior behavior;
    private List<LocationBaazar> locations;
    private LocationAdapter adapter;
    private RecyclerView locationRecycler;
    private TextView allLocationsText;
    private TextView toolbarTitle;
    private CardView allLocationsCard;
    /**
     * Stays -1 until a state is picked. The card uses it to choose between reporting everywhere
     * and reporting the chosen state.
     */
    private int selectedIndex = -1;
    private OnSelectItemLocationBaazar listener;
    private LinearLayout parentLayout;
    private void setupRecycler() {
        LocationAdapter.OnStateSelectListener selectionListener = new LocationAdapter.OnStateSelectListener() {
            @Override
            public void onStateSelected(String stateName, int stateIndex, String cityName, boolean showAllCities) {
                selectedIndex = stateIndex;
                // Picking a state without showAllCities keeps the sheet open and relabels the card
                // for that state. Every other callback closes the sheet and reports.
                if (stateName != null && !showAllCities) {
                    toolbarTitle.setText(stateName);
                    allLocationsText.setText("همه شهر های " + stateName);
                } else {
                    dismiss();
                    // A city takes precedence. Otherwise the state is reported, for example
                    // ("state", stateName, 4) for the state at index 4.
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
        TranslateYAnimationAdapter wrapperAdapter = new TranslateYAnimationAdapter<>(adapter, locationRecycler);
        locationRecycler.setAdapter(wrapperAdapter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates (after a rotation) no longer has its list and
        // listener, so it closes.
        if (savedInstanceState != null) dismiss();
    }
    @Override
    public void onStart() {
        super.onStart();
        // behavior is assigned in onCreateDialog, which runs before onStart, so it is set by now.
        // The sheet opens collapsed at the automatic peek height chosen there.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottom_sheet_full_get_location_bazaar, null);
        bottomSheetDialog.setContentView(view);
        // The behavior belongs to the content view's parent, the sheet container that
        // BottomSheetDialog wraps around the content. That parent exists only after
        // setContentView, which is why the behavior is fetched afterwards.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);

        parentLayout = (LinearLayout) view.findViewById(R.id.lyt_parent);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        locationRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        allLocationsCard = (CardView) view.findViewById(R.id.card_view_item);
        allLocationsText = (TextView) view.findViewById(R.id.txtDateItemMasseg);
        allLocationsText.setText("همه جا");
        allLocationsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == -1) {
                    listener.onSelectLocation("all", "همه جا", 0);
                    dismiss();
                } else {
                    // The name comes from toolbarTitle, which the list callback sets to the picked
                    // state's name. selectedIndex holds that same state's index.
                    listener.onSelectLocation("state", toolbarTitle.getText().toString(), selectedIndex);
                    dismiss();
                }
            }
        });
        // toolbarTitle is bound after the card listener is attached, but the listener reads it
        // only on click, after binding is done.
        toolbarTitle = (TextView) view.findViewById(R.id.name_toolbar);
        toolbarTitle.setText("انتخاب کنید");

        // Runs after toolbarTitle and allLocationsText are bound, because its callback writes to
        // both.
        setupRecycler();
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Dragging the sheet fully down hides it. Dismissing here closes the dialog along
                // with the hidden sheet.
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // When getMode returns true, the card and the background switch to dark grey colors.
        if (G.getUserHelper().getMode()) {
            allLocationsCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_800));
            parentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_900));

        }
        return bottomSheetDialog;
    }
    /**
     * Must be called before the sheet is shown. onCreateDialog passes the list to the adapter, and
     * the callbacks use the listener.
     */
    public void setData(List<LocationBaazar> locations, OnSelectItemLocationBaazar listener) {
        this.locations = locations;
        this.listener = listener;
    }
}
