/*
 * Shows a list of earthquakes fetched from a server endpoint, under a title taken from the
 * launching intent. onCreate binds the views, wires the swipe-to-refresh and click handlers, picks
 * a night or light background and starts the first load. loadEarthquakes and refreshData both post
 * the same parameters through fetchEarthquakes, each with a newly built response listener. On
 * success the listener parses the JSON into the shared earthquakes list and hands it to a new
 * adapter. On failure it hides every loading indicator and offers a retry dialog that calls
 * loadEarthquakes again.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.EarthquakeAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.model.modelNerkh.Earthquake;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarthquakesActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    /**
     * Shared by every response: each successful response clears it and refills it in place, so
     * showEarthquakes is passed the same list object each time.
     */
    List<Earthquake> earthquakes = new ArrayList<>();
    /**
     * Held so the anonymous listener and the click handler can pass this activity as a context
     * without qualifying this.
     */
    private final Activity activity = this;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EarthquakeAdapter adapter;
    /**
     * Serves as the request tag and as the key onDestroy cancels by, so every request made here
     * can be cancelled together.
     */
    private static final String TAG = EarthquakesActivity.class.getSimpleName();
    private LinearLayout emptyListLayout;
    private AppCompatImageView refreshEmptyButton;
    private FrameLayout frameLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppCompatImageButton backButton;
    private TextView titleView;
    private ShimmerFrameLayout shimmerLayout;
    private AppCompatImageView infoButton;

    /**
     * Must run after setContentView; the listeners and onCreate later use every field assigned
     * here without null checks.
     */
    private void initViews() {
        frameLayout = findViewById(R.id.frame_layout);
        progressBar = findViewById(R.id.progress_bar);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        titleView = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.back_btn);



        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // These colors cycle in the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4,
                R.color.deep_orange_A200
        );

        recyclerView = findViewById(R.id.recycler_view);
        emptyListLayout = findViewById(R.id.linerLayoutEmptyList);
        refreshEmptyButton = findViewById(R.id.refreshEmpty);
        shimmerLayout = findViewById(R.id.shimmer);
        infoButton = findViewById(R.id.info_btn);
    }

    /*************************** shared helper ***************************/
    private void fetchEarthquakes(Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.news.example/app-api/world/earthquakes");
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(listener);
    }

    /**
     * Both loadEarthquakes and refreshData send these two fields: the app's package name and a
     * fixed item key.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("ItemParam", "earthquakes");
        return params;
    }

    /**
     * A new listener is built for each request; its retry helpers call loadEarthquakes, which
     * builds yet another listener, so each retry is an independent request.
     */
    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {

            @Override
            public void onError(ANError e) {
                // All loading indicators are reset before the error is classified, so the spinner,
                // refresh circle and shimmer are gone whether or not a dialog follows.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);

                // A nonzero value from e.getErrorCode() is handled as a server response code; only when it is
                // 0 are the connection and cancellation cases checked.
                if (e.getErrorCode() != 0) {
                    // Retrying from a server error shows the swipe refresh circle rather than the
                    // progress bar before reloading.
                    G.showRetryDialog(activity, "خطا در سرور( خطا " + e.getErrorCode() + ")", true, () -> retryWithRefresh());
                } else if (e.getErrorDetail() != null && e.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(activity, getString(R.string.error_conction_internet), true, () -> retryWithProgress());
                } else if (!e.getErrorDetail().equals("requestCancelledError")) {
                    G.showRetryDialog(activity, "خطای غیر منتظره رخ داد", true, this::retryLoading);
                }
            }

            private void retryWithRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                loadEarthquakes();
            }

            // retryWithProgress and retryLoading take the same steps: show the centre progress
            // bar, then reload.
            private void retryWithProgress() {
                progressBar.setVisibility(View.VISIBLE);
                loadEarthquakes();
            }

            private void retryLoading() {
                progressBar.setVisibility(View.VISIBLE);
                loadEarthquakes();
            }

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                // Success also makes the list visible, whatever its earlier state.
                recyclerView.setVisibility(View.VISIBLE);

                // Clearing before parsing makes a reload replace the data rather than append to
                // it: five old entries followed by a response with three leave three.
                if (!earthquakes.isEmpty()) {
                    earthquakes.clear();
                }

                String jsonString = response.toString();
                try {
                    JSONObject jsonResponse = new JSONObject(jsonString);
                    // Expects a top-level object whose earthquakes array holds objects with name,
                    // mag, id and date readable as strings; a missing key or malformed JSON throws
                    // into the catch below.
                    JSONArray entries = jsonResponse.getJSONArray("earthquakes");

                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);

                        // The server's name becomes the region and its date becomes the time.
                        String region = entry.getString("name");
                        String mag = entry.getString("mag");
                        String id = entry.getString("id");
                        String date = entry.getString("date");

                        Earthquake earthquake = new Earthquake();
                        earthquake.setRegion(region);
                        earthquake.setMagnitude(mag);
                        earthquake.setId(id);
                        earthquake.setTime(date);

                        earthquakes.add(earthquake);
                    }

                    // Reached only when every entry parsed; entries added before a failing one
                    // stay in the list but are not shown.
                    showEarthquakes(earthquakes);
                } catch (Exception e) {
                    // Parse failures reuse the internet-connection message, and their retry
                    // reloads without showing any indicator first.
                    G.showRetryDialog(activity, getString(R.string.error_conction_internet), true, () -> retryLoad());
                }
            }

            private void retryLoad() {
                loadEarthquakes();
            }
        };
    }

    /*************************** UI control methods ***************************/
    private void loadEarthquakes() {
        Map<String, String> params = buildRequestParams();
        StringRequestListener listener = createResponseListener();
        fetchEarthquakes(params, listener);
    }

    private void showEarthquakes(List<Earthquake> list) {
        // A fresh single-column vertical layout manager and adapter replace the previous ones on
        // every successful load; this adapter field is what refreshData and the empty-list button
        // later clear.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, RtlGridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new EarthquakeAdapter(activity);
        adapter.addEarthquakes(list);
        recyclerView.setAdapter(adapter);
    }

    /*************************** refresh functionality ***************************/
    private void setupRefreshListener() {
        // refreshData drives pull-to-refresh; both listener callbacks stop the refresh circle
        // again.
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    /**
     * Sends the same request as loadEarthquakes, but first shows the shimmer and empties the old
     * adapter, which stays null until the first successful load.
     */
    private void refreshData() {
        // Show shimmer effect
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);

        // Clear existing data in the adapter
        if (adapter != null) {
            adapter.clearItems();
        }

        // Fetch and load the latest earthquakes
        Map<String, String> params = buildRequestParams();  // Parameters for the request
        StringRequestListener listener = createResponseListener();
        fetchEarthquakes(params, listener);
    }

    /*************************** click listener ***************************/
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Only the three listed ids do anything; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.back_btn:
                activity.finish();
                break;
            case R.id.info_btn:
                // The info button opens a dialog with a fixed title, content text and confirm
                // label.
                SweetAlertDialog infoDialog = new SweetAlertDialog(this, 3);
                infoDialog.setTitle("منبع");
                infoDialog.setContentText("\u0645\u0648\u0633\u0633\u0647 \u0698\u0626\u0648\u0641\u064a\u0632\u064a\u0643\u060c \u062f\u0627\u0646\u0634\u06af\u0627\u0647 \u062a\u0647\u0631\u0627\u0646");
                infoDialog.setConfirmText("متوجه شدم");
                infoDialog.show();
                break;
            // Hides the empty-state layout, drops any shown items and reloads behind the progress
            // bar.
            case R.id.refreshEmpty:
                emptyListLayout.setVisibility(View.GONE);
                if (adapter != null)
                    adapter.clearItems();
                progressBar.setVisibility(View.VISIBLE);
                loadEarthquakes();
                break;
        }
    }

    /*************************** lifecycle methods ***************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_earthquakes);
        initViews();

        setupRefreshListener();

        refreshEmptyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        // getMode returning true selects the night background for both containers; otherwise both
        // get the light one.
        if (G.getUserHelper().getMode()) {
            frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
        } else {
            frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
        }

        Bundle bundle = getIntent().getExtras();
        // The toolbar title comes from the TitelCat extra of the launching intent.
        titleView.setText(bundle.getString("TitelCat"));

        // Shimmer starts here and is stopped and hidden by both the success and error handlers.
        shimmerLayout.startShimmer();
        loadEarthquakes();
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests carrying this class's tag before the activity is torn down.
        AndroidNetworking.cancel(TAG);
        super.onDestroy();
    }
}
