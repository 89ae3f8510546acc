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
import com.google.android.material.bottomsheet.a;
import com.google.android.material.bottomsheet.b;

import app.adapter.LocationAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemLocationBaazar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.List;

/**
 * Bottom-sheet location picker. setData must come before the dialog is created, since the list and
 * listener are used while it is built.
 */
public class LocationPickerSheet extends b {
    private BottomSheetBehavior behavior;
    private List<LocationBaazar> locations;
    private LocationAdapter adapter;
    private RecyclerView locationRecycler;
    private TextView allLocationsText;
    private TextView toolbarTitle;
    private CardView allLocationsCard;
    private int selectedIndex = -1;
    private OnSelectItemLocationBaazar listener;
    private LinearLayout parentLayout;
    private void setupRecycler() {
        LocationAdapter.OnLocationSelectedListener selectionListener = new LocationAdapter.OnLocationSelectedListener() {
            @Override
            public void onLocationSelected(String stateName, int stateIndex, String cityName, boolean showAllCities) {
                // The state index is stored on every pick, so the "all" card can report the chosen
                // state later.
                selectedIndex = stateIndex;
                // Picking a state only narrows the list and retitles the sheet. Picking a city, or
                // asking for all cities, closes the sheet and reports the choice.
                if (stateName != null && !showAllCities) {
                    toolbarTitle.setText(stateName);
                    allLocationsText.setText("همه شهر های " + stateName);
                } else {
                    S1();
                    if (cityName != null) {
                        listener.onSelectLocation("city", cityName, stateIndex);
                    } else {
                        listener.onSelectLocation("state", stateName, stateIndex);
                    }
                }
            }
        };
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        locationRecycler.setLayoutManager(layoutManager);
        adapter = new LocationAdapter(m(), selectionListener);
        adapter.setLocations(locations);
        g.a.a.a.b wrapperAdapter = new g.a.a.a.b(adapter, locationRecycler);
        locationRecycler.setAdapter(wrapperAdapter);
    }
    @Override
    public void Q0() {
        super.Q0();
        // Every resume puts the sheet back to collapsed, whatever state it was in before.
        behavior.z0(BottomSheetBehavior.STATE_COLLAPSED);
    }
    @Override
    public Dialog X1(Bundle savedInstanceState) {
        a bottomSheetDialog = (a) super.X1(savedInstanceState);
        View view = View.inflate(u(), R.layout.bottom_sheet_full_get_location_bazaar, null);
        bottomSheetDialog.setContentView(view);
        // The behavior belongs to the parent container that setContentView wraps the view in, not
        // to the inflated view itself.
        behavior = BottomSheetBehavior.c0((View) view.getParent());
        behavior.v0(-1);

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
                    S1();
                } else {
                    // The toolbar title carries the state name here, because a state pick is the
                    // only thing that sets selectedIndex away from -1.
                    listener.onSelectLocation("state", toolbarTitle.getText().toString(), selectedIndex);
                    S1();
                }
            }
        });
        toolbarTitle = (TextView) view.findViewById(R.id.name_toolbar);
        toolbarTitle.setText("انتخاب کنید");

        setupRecycler();
        behavior.n0(new BottomSheetBehavior.g_2() {
            @Override
            public void b(View bottomSheet, int newState) {
                // Dragging the sheet hidden closes the fragment as well, so no empty dialog stays
                // behind.
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    S1();
                }
            }

            @Override
            public void a(View bottomSheet, float slideOffset) {
            }
        });

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S1();
            }
        });
        if (G.getPreferences().isDarkMode()) {
            allLocationsCard.setCardBackgroundColor(androidx.core.content.a.d(m(), R.color.grey_800));
            parentLayout.setBackgroundColor(androidx.core.content.a.d(m(), R.color.grey_900));

        }
        return bottomSheetDialog;
    }
    public void setData(List<LocationBaazar> locations, OnSelectItemLocationBaazar listener) {
        this.locations = locations;
        this.listener = listener;
    }
}
