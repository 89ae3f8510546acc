/*
 * Drives a two-level location picker in a RecyclerView. setStates splits one flat list into
 * top-level states, which are displayed, and cities, which are kept aside. Tapping a state that
 * has cities tells the listener the choice is not final and replaces the displayed rows with that
 * state's cities. Tapping an entry with no cities reports a final choice. The displayed list
 * changes through clearStates and addStates, while the city list changes only in setStates, so
 * city lookups still work after drilling down.
 */
package app.adapter;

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

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private Activity activity;
    /**
     * Rows currently shown: at first the states, and after a drill-down the cities of the tapped
     * state.
     */
    private List<LocationBaazar> states = new ArrayList<>();
    /**
     * Every entry with a non-zero stateId; a city belongs to a row when its stateId equals that
     * row's id.
     */
    private List<LocationBaazar> cityItems = new ArrayList<>();
    private OnStateSelectListener listener;

    public LocationAdapter(Activity activity, OnStateSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void clearStates() {
        states.clear();
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder LocationViewHolder, int i) {
        final LocationBaazar locationItem = states.get(i);

        if (G.getUserHelper().getMode()) {
            LocationViewHolder.dateText.setTextColor(Color.WHITE);
            LocationViewHolder.cardView.setCardBackgroundColor(ContextCompat
                    .getColorStateList(activity, R.color.tablayout_text_color_n));
        }

        // A row shows its state name when it has one and otherwise its city name, so the same
        // layout serves both levels.
        if (locationItem.getState() != null) {
            LocationViewHolder.dateText.setText(locationItem.getState());
        } else LocationViewHolder.dateText.setText(locationItem.getCity());

        // The loop ends with the more icon visible and the blue drawable when any city belongs to
        // this row, and with the icon invisible and the red drawable otherwise. For example, a row
        // with id 5 and a city whose stateId is 5 gets the blue icon. With no cities the loop body
        // never runs, and the icons keep whatever the layout or an earlier binding set.
        if (cityItems != null) {
            for (int j = 0; j < cityItems.size(); j++) {
                if (cityItems.get(j)
                        .getStateId() == locationItem.getId()) {
                    LocationViewHolder.moreIcon.setVisibility(View.VISIBLE);
                    LocationViewHolder.moreIcon2.setImageDrawable(AppCompatResources.getDrawable(G
                            .getContext(), R.drawable.ic_location_blue));
                    String message = "onBindViewHolder: " + locationItem.getId() + "  " + cityItems.get(j)
                            .getCity();
                    break;
                } else {
                    LocationViewHolder.moreIcon.setVisibility(View.INVISIBLE);
                    LocationViewHolder.moreIcon2.setImageDrawable(AppCompatResources.getDrawable(G
                            .getContext(), R.drawable.ic_location_red));
                }

            }
        }

        LocationViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<LocationBaazar> locationBaazars = new ArrayList<>();
                if (cityItems != null) {
                    for (int j = 0; j < cityItems.size(); j++) {
                        if (cityItems.get(j)
                                .getStateId() == locationItem.getId()) {
                            locationBaazars.add(cityItems.get(j));
                        }
                    }
                    // The listener is called before the list is replaced and receives the tapped
                    // item's id as stateId. The handler holds the item itself, so clearing the
                    // list afterwards does not change the values passed.
                    if (locationBaazars.size() > 0) {
                        listener.onStateSelected(locationItem.getState(), locationItem.getId(), locationItem.getCity(), false);
                        clearStates();
                        addStates(locationBaazars);
                    } else {
                        listener.onStateSelected(locationItem.getState(), locationItem.getId(), locationItem.getCity(), true);
                    }
                } else listener.onStateSelected(locationItem.getState(), locationItem.getId(), locationItem.getCity(), true);
            }
        });
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = G.getLayoutInflater()
                .inflate(R.layout.item_state_bazaar, viewGroup, false);
        return new LocationViewHolder(view);
    }

    public void addStates(List<LocationBaazar> newsList) {
        states.addAll(newsList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return states.size();
    }


    public void setStates(List<LocationBaazar> locations) {
        cityItems.clear();
        states.clear();

        // stateId 0 marks a top-level state; other entries are cities of the state with that id
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i)
                    .getStateId() == 0) {
                states.add(locations.get(i));
            } else cityItems.add(locations.get(i));
        }

        notifyDataSetChanged();
    }

    public interface OnStateSelectListener {
        public void onStateSelected(String state,int stateId, String city, boolean isFinalCity);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView dateText;
        private ImageView moreIcon2;
        private ImageView moreIcon;


        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_item);
            moreIcon = itemView.findViewById(R.id.imgMore);
            moreIcon2 = itemView.findViewById(R.id.imgMore2);
            dateText = itemView.findViewById(R.id.txtDateItemMasseg);
        }
    }
}
