/*
 * Fetches a list of car prices from the server and shows them as rows of a table, with a share
 * action that turns the same data into plain text. The first load starts when the fragment first
 * becomes visible. Swipe-to-refresh, the retry button and the empty-list refresh button load
 * again. Every load goes through requestCars with the same parameters and a fresh listener from
 * createCarsListener. That listener parses the response into the shared cars list and hands it to
 * renderTable. shareCars reads the same list, so it only has content once a response has been
 * parsed.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.imageview.AdjustableImageView;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewBold;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewMobileBold;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewUltralight;
import ir.cyrofen.news.app.cyrofen.interfaces.FabButtonClickThree;
import ir.cyrofen.news.app.cyrofen.model.modelNerkh.Car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the empty-list refresh button, and FabButtonClickThree so a
 * floating button in the host can trigger sharing.
 */
public class CarPricesFragment extends Fragment implements View.OnClickListener, FabButtonClickThree {

    /**
     * Serves as both the log tag and the request tag, so AndroidNetworking.cancel(TAG) in
     * onDestroyView drops every pending request of this fragment.
     */
    private static final String TAG = CarPricesFragment.class.getSimpleName();
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Becomes true once the first load has been posted from setUserVisibleHint, and is reset in
     * onDestroyView so a recreated view loads again.
     */
    private boolean loaded = false;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Holds the last parsed response. It is cleared before each request and on a parse failure, so
     * shareCars does nothing while a load is in flight or after a bad response.
     */
    List<Car> cars = new ArrayList<>();
    private TableLayout priceTable;
    private LinearLayout mainLayout;
    private ConstraintLayout networkErrorLayout;
    private FrameLayout contentFrame;
    private TextView refreshButton;
    private ConstraintLayout emptyLayout;

    /**
     * Must run after rootView is inflated; every other method reads these fields.
     */
    private void initViews() {
        contentFrame = rootView.findViewById(R.id.frame_layout);
        networkErrorLayout = rootView.findViewById(R.id.layout_network_error);
        emptyLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        refreshButton = rootView.findViewById(R.id.refreshEmpty);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        mainLayout = rootView.findViewById(R.id.layout_main);
        priceTable = rootView.findViewById(R.id.table);
        webView = rootView.findViewById(R.id.web_view);
        progressBar = rootView.findViewById(R.id.progress);
    }

    /**
     * Sends params as a form-encoded POST body at medium priority and delivers the raw body string
     * to the callback; the TAG tag is what makes cancellation in onDestroyView reach it.
     */
    private void requestCars(Map<String, String> params, StringRequestListener callback) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.news.example/app-api/world/car");
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }

    /**
     * Only two fields are sent: the app's package name and the fixed item selector "car". There is
     * no paging, so each response is the full list.
     */
    private Map<String, String> buildParams() {
        Map<String, String> p = new HashMap<>();
        p.put("Package", G.getContext().getPackageName());
        p.put("ItemParam", "car");
        return p;
    }

    /**
     * Handler for the retry button on the network error layout. Besides clearing the table and
     * list, it hides the error layout and fades the main layout back in, undoing what onError did,
     * before loading again.
     */
    private void reloadPrices(View v) {
        progressBar.setVisibility(View.VISIBLE);
        priceTable.setVisibility(View.GONE);
        priceTable.removeAllViews();
        cars.clear();
        networkErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.animate().alpha(0.0f);
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.animate().alpha(1.0f);
        loadCars();
    }

    /**
     * Swipe-to-refresh handler. Unlike reloadPrices it leaves the error and main layouts as they
     * are; the listener stops the swipe indicator when the request ends.
     */
    private void refreshPrices() {
        progressBar.setVisibility(View.VISIBLE);
        priceTable.setVisibility(View.GONE);
        priceTable.removeAllViews();
        cars.clear();
        requestCars(buildParams(), createCarsListener());
    }

    /**
     * A new listener is built per request. Both callbacks stop the spinner and the swipe
     * indicator, except when the error is a cancellation.
     */
    private StringRequestListener createCarsListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // A cancelled request belongs to a destroyed view, so it is only logged.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("requestCancelledError")) {
                    Log.d(TAG, "onError: request cancelled");
                } else {
                    // For any non-cancel failure, the spinner is hidden and the now empty table is
                    // shown, then the view swaps from the main layout to the network error layout
                    // with an alpha fade.
                    progressBar.setVisibility(View.GONE);
                    priceTable.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.animate().alpha(1.0f);
                    mainLayout.setVisibility(View.GONE);
                    mainLayout.animate().alpha(0.0f);
                }
            }

            @Override
            public void onResponse(String response) {
                // The table is shown and the spinner hidden before parsing; a parse error shows
                // the network error layout.
                try {
                    progressBar.setVisibility(View.GONE);
                    priceTable.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    // Clearing again here keeps rows from doubling when two requests overlap, for
                    // example a swipe refresh during the first load: each response starts from an
                    // empty table and list.
                    priceTable.removeAllViews();
                    cars.clear();
                    String jsonData = response.toString();

                    try {
                        // The expected shape is an object holding an array "car", whose elements
                        // each carry name, details, price, change and time. A missing key throws
                        // JSONException, which discards the whole list.
                        JSONObject jsonRootObject = new JSONObject(jsonData);
                        // Parsing Json Array
                        JSONArray jsonArray =
                                jsonRootObject.getJSONArray("car");
                        // Looping Through JsonArray
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Extract Strings
                            String name = jsonObject.getString("name");
                            String details = jsonObject.getString("details");
                            String price = jsonObject.getString("price");
                            String change = jsonObject.getString("change");
                            String time =
                                    jsonObject.getString("time");
                            Car car = new Car();
                            car.setName(name);
                            car.setDetails(details);
                            car.setPrice(price);
                            car.setChange(change);
                            car.setTime(time);

                            cars.add(car);
                        }
                        // Add Car objects to Table
                        renderTable(cars);

                    } catch (JSONException je) {
                        // On a malformed response the partial list is dropped and the network
                        // error layout replaces the main layout, just as for a failed request.
                        je.printStackTrace();
                        priceTable.removeAllViews();
                        cars.clear();
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        networkErrorLayout.animate().alpha(1.0f);
                        mainLayout.setVisibility(View.GONE);
                        mainLayout.animate().alpha(0.0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void loadCars() {
        requestCars(buildParams(), createCarsListener());

    }

    /**
     * Appends one TableRow per car with three cells in this order: price with its change line,
     * details, then name. The night mode flag from G.getUserHelper().getMode() picks white text
     * and the night row backgrounds.
     */
    private void renderTable(List<Car> cars) {
        for (int i = 0; i < cars.size(); i++) {
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            LinearLayout priceLayout = new LinearLayout(getActivity());
            priceLayout.setOrientation(LinearLayout.VERTICAL);
            priceLayout.setGravity(Gravity.CENTER_VERTICAL);
            priceLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            priceLayout.setPadding(10, 0, 0, 0);
            TextView price = new MyTextViewMobileBold(getActivity());
            price.setText(cars.get(i).getPrice());
            LinearLayout changeLayout = new LinearLayout(getActivity());
            changeLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView changeTxt = new MyTextViewUltralight(getActivity());
            // "+" is checked first, so a change such as "+-3" counts as a rise. A value with
            // neither sign, such as "0", shows a black "-" with no arrow.
            if (cars.get(i).getChange().contains("+")) {
                changeTxt.setText(cars.get(i).getChange());
                AppCompatImageView imageArrow = new AdjustableImageView(getActivity());
                imageArrow.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.arrow_up_change));
                changeTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.up_change));
                changeLayout.addView(changeTxt);
                // Index 1 places the arrow right after the change text within the horizontal
                // layout.
                changeLayout.addView(imageArrow, 1);
            } else if (cars.get(i).getChange().contains("-")) {
                changeTxt.setText(cars.get(i).getChange());
                AppCompatImageView imageArrow = new AdjustableImageView(getActivity());
                imageArrow.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.arrow_down_change));
                changeTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.down_change));
                changeLayout.addView(changeTxt);
                changeLayout.addView(imageArrow, 1);
            } else {
                changeTxt.setText("-");
                changeTxt.setTextColor(0xFF000000);
                changeLayout.addView(changeTxt);
            }

            LinearLayout detailsLayout = new LinearLayout(getActivity());
            detailsLayout.setOrientation(LinearLayout.VERTICAL);
            detailsLayout.setGravity(Gravity.CENTER);
            detailsLayout.setMinimumWidth(0);
            detailsLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            TextView details = new MyTextViewUltralight(getActivity());
            details.setText(cars.get(i).getDetails());
            details.setGravity(Gravity.CENTER);
            details.setTextSize(10);
            details.setMaxWidth(32);

            LinearLayout nameLayout = new LinearLayout(getActivity());
            nameLayout.setOrientation(LinearLayout.HORIZONTAL);
            // In right-to-left layout the first child, the dot, sits on the right with the name to
            // its left.
            nameLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);
            nameLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            nameLayout.setMinimumWidth(0);
            nameLayout.setPadding(0, 0, 10, 0);
            TextView dot = new MyTextViewBold(getActivity());
            dot.setTextColor(ContextCompat.getColor(getActivity(), R.color.dot_color));
            dot.setTextSize(16);
            dot.setText(" • ");
            TextView country = new MyTextViewBold(getActivity());
            country.setTextSize(12);
            country.setText(cars.get(i).getName());

            if (G.getUserHelper().getMode()) {
                price.setTextColor(0xffffffff);
                details.setTextColor(0xffffffff);
                country.setTextColor(0xffffffff);
            } else {
                price.setTextColor(0xFF000000);
                details.setTextColor(0xFF000000);
                country.setTextColor(0xFF000000);
            }
            priceLayout.addView(price);
            priceLayout.addView(changeLayout);
            detailsLayout.addView(details);
            nameLayout.addView(dot);
            nameLayout.addView(country);
            row.addView(priceLayout);
            row.addView(detailsLayout);
            row.addView(nameLayout);
            if (G.getUserHelper().getMode()) {
                row.setBackgroundResource(R.drawable.table_row_border_night);
            } else {
                row.setBackgroundResource(R.drawable.table_row_border);
            }
            row.setPadding(8, 4, 4, 4);
            priceTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        }
        // Restyles the first and last rows; an empty list shows the empty layout instead.
        if (priceTable.getChildCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        TableRow firstRow = (TableRow) priceTable.getChildAt(0);
        TableRow lastRow = (TableRow) priceTable.getChildAt(priceTable.getChildCount() - 1);
        if (G.getUserHelper().getMode()) {
            firstRow.setBackgroundResource(R.drawable.table_top_row_border_night);
            lastRow.setBackgroundResource(R.drawable.table_bottom_row_border_night);
        } else {
            firstRow.setBackgroundResource(R.drawable.table_top_row_border);
            lastRow.setBackgroundResource(R.drawable.table_bottom_row_border);
        }
    }

    /**
     * The method reference makes each pull call refreshPrices.
     */
    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this::refreshPrices);
    }

    @Override
    public void onDestroyView() {
        loaded = false;
        // Cancelling makes pending listeners receive a "requestCancelledError", which they only
        // log, so no view is touched after it is destroyed.
        AndroidNetworking.cancel(TAG);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // The load is posted to G's handler rather than run inline, and loaded is set inside that
        // runnable once loadCars has been called.
        if (isVisible && !loaded) {
            G.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadCars();
                    loaded = true;
                }
            });
        }
    }

    /**
     * Does nothing when cars is empty. Otherwise it builds one text block per car (name, details,
     * price and change, marked with an up or down arrow by the same sign rule as renderTable). It
     * then sends the text through an ACTION_SEND chooser, with the first car's time as the
     * header's update time.
     */
    public void shareCars() {
        String des = "";
        if (!cars.isEmpty()) {
            for (int i = 0; i < cars.size(); i++) {
                // Stays "-" when the change has neither "+" nor "-", matching the black "-" the
                // table shows.
                String change = "-";
                if (cars.get(i).getChange().contains("+")) {
                    change = "↑ " + cars.get(i).getChange();
                } else if (cars.get(i).getChange().contains("-")) {
                    change = "↓ " + cars.get(i).getChange();
                }
                des += "\n" + "نام: " + cars.get(i).getName() +
                        "\nتوضیحات: " + cars.get(i).getDetails() +
                        "\nقیمت (تومان): " + cars.get(i).getPrice() +
                        "\nمیزان تغییر: " + change +
                        "\n";
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDCB5 قیمت خودرو \uD83D\uDCB5" +
                    "\nآخرین بروزرسانی: " + cars.get(0).getTime() +
                    "\n" +
                    des + "\n" + "\nhttps://cafebazaar.ir/app/YOUR_APP_ID/?l=fa");
            startActivity(Intent.createChooser(share, "اشتراک گذاری"));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty-list refresh button is routed here; the retry button calls reloadPrices
        // through its own method reference.
        if (v.getId() == R.id.refreshEmpty) {
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            priceTable.setVisibility(View.GONE);
            priceTable.removeAllViews();
            cars.clear();
            loadCars();
        }
    }

    @Override
    public void onFabClickedThree() {
        shareCars();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and wires the views; no load starts here, since loading waits for
        // setUserVisibleHint.
        rootView = inflater.inflate(R.layout.fragment_all_prices, container, false);
        initViews();
        if (G.getUserHelper().getMode()) {
            contentFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
        } else {
            contentFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
        }
        // The WebView from the shared layout is hidden because prices are shown only in the table.
        webView.setVisibility(View.GONE);
        setupRefresh();
        refreshButton.setOnClickListener(this);
        rootView.findViewById(R.id.btnRetry).setOnClickListener(this::reloadPrices);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
