/*
 * Shows the details of one earthquake. onCreate reads the id, region and magnitude from the
 * launching intent's extras, binds the views, applies night or light colours and sets up the
 * toolbar and pull-to-refresh. It then posts the id and the app's package name to a fixed
 * endpoint. The listener from createResponseListener fills the image and text fields from the
 * first entry of the "earthquake" array and stores its location. A swipe repeats the same request
 * through loadEarthquake. Tapping the image opens the stored location in a maps app, and the back
 * button closes the screen.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.helper.FixAppBarLayoutBehavior;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarthquakeActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Passed to setTag on every request, so all requests from this screen share one tag.
     */
    private static final String TAG = EarthquakeActivity.class.getSimpleName();
    private Bundle extras;
    private String earthquakeId;
    /**
     * region and magnitude come from the intent extras, not from the server. region is used as the
     * toolbar title, and magnitude is the text magTxt shows.
     */
    private String region;
    private String magnitude;
    /**
     * Stays null until a response gets as far as reading "location"; until then onClick ignores
     * image taps.
     */
    private String location;

    private CoordinatorLayout coordinatorLayout;
    private FrameLayout frameLayout;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView image;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView back;
    private TextView time;
    private TextView timeTxt;
    private TextView depth;
    private TextView depthTxt;
    private TextView mag;
    private TextView magTxt;
    private TextView Loc_uncertainty;
    private TextView Loc_uncertaintyTxt;
    private TextView distances;
    private TextView distancesTxt;
    private TextView source;
    private TextView sourceTxt;
    private ProgressBar progressBar;


    private void bindViews(){
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        frameLayout = findViewById(R.id.frame_layout);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner cycles through these three colours while it spins.
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.color,
                R.color.refresh_progress_3);
        scrollView = findViewById(R.id.nested_scroll_view);
        appBarLayout = findViewById(R.id.app_bar_layout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        image = findViewById(R.id.image);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        back = findViewById(R.id.back_btn);
        time = findViewById(R.id.time);
        timeTxt = findViewById(R.id.time_text);
        depth = findViewById(R.id.depth);
        depthTxt = findViewById(R.id.depth_text);
        mag = findViewById(R.id.mag);
        magTxt = findViewById(R.id.mag_text);
        Loc_uncertainty = findViewById(R.id.loc_uncertainty);
        Loc_uncertaintyTxt = findViewById(R.id.loc_uncertainty_text);
        distances = findViewById(R.id.distances);
        distancesTxt = findViewById(R.id.distances_text);
        source = findViewById(R.id.source);
        sourceTxt = findViewById(R.id.source_text);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * The body holds the app package name under "Package" and the extras id under "id".
     * earthquakeId must already be read in onCreate before this runs.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("id", earthquakeId);
        return params;
    }

    /**
     * Builds a POST with params as body parameters, medium priority and the TAG tag. It then runs
     * the request asynchronously and hands the body as a String to responseListener.
     */
    private void requestEarthquake(Map<String, String> params,
                                   StringRequestListener responseListener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.news-app.example/app-api/world/earthquake");
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(responseListener);
    }

    /**
     * Shows the progress bar and hides the content while the request runs. The listener restores
     * both after success, after a parse failure and after a network error.
     */
    private void loadEarthquake(){
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        requestEarthquake(buildParams(), createResponseListener());
    }

    /**
     * Returns a new listener on each call. Both callbacks first dismiss the LoadingDialog and stop
     * the refresh spinner, whichever way the request ended.
     */
    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);

                String zarb = response.toString();
                try {

                    // Only the first element of the "earthquake" array is shown. An empty array,
                    // missing key or bad JSON throws into the catch. The progress bar is then
                    // hidden and the content shown again.
                    JSONArray jsonArray = new JSONObject(zarb).getJSONArray("earthquake");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // Glide loads the "image" URL into the header, showing the logo drawable until
                    // the image arrives. DiskCacheStrategy.ALL caches both the source and the
                    // transformed image on disk.
                    Glide.with(getApplicationContext()).load(jsonObject.getString("image")) // image url
                            .diskCacheStrategy(DiskCacheStrategy.ALL) // for caching
                            .placeholder(R.drawable.logo)
                            .into(image);

                    // Stored for onClick, which parses it as a URI.
                    location = jsonObject.getString("location");
                    timeTxt.setText(jsonObject.getString("time"));
                    // Removes a fixed literal and then every space from the depth text. E.g. after
                    // the literal is gone, " 12 " becomes "12".
                    depthTxt.setText(jsonObject.getString("depth").replace("\u0643\u064a\u0644\u0648\u0645\u062a\u0631", "").replace(" ", ""));
                    // Shows the magnitude from the launching intent, not a value from this
                    // response.
                    magTxt.setText(magnitude);
                    Loc_uncertaintyTxt.setText(jsonObject.getString("loc_uncertainty"));
                    distancesTxt.setText(jsonObject.getString("distances"));

                    progressBar.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                    // A failure partway through leaves any fields already set in place, including
                    // location if it was reached.
                    progressBar.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void setupToolbar(){
        // Both the collapsing toolbar's own title and the action bar title are turned off, so
        // toolbarTitle with the region is the only title shown.
        collapsingToolbar.setTitleEnabled(false);
        setSupportActionBar(toolbar);
        // requireNonNull turns a missing support action bar into an immediate NullPointerException
        // here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.app_bar_layout);
        CoordinatorLayout.LayoutParams appParam = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        // The cast to CoordinatorLayout.LayoutParams holds only while the app bar is a direct
        // child of a CoordinatorLayout. The new behaviour replaces the one the layout set.
        appParam.setBehavior(new FixAppBarLayoutBehavior());
    }

    private void setupRefresh(){
        // A pull repeats the same request through loadEarthquake; both listener callbacks turn the
        // spinner off.
        swipeRefresh.setOnRefreshListener(() -> loadEarthquake());
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earthquake);

        bindViews();

        // getExtras is used without a check, so this screen expects to be started with extras
        // holding "id", "reg" and "mag".
        extras = getIntent().getExtras();
        earthquakeId = extras.getString("id");
        region = extras.getString("reg");
        magnitude = extras.getString("mag");

        toolbarTitle.setText(region);

        // Night mode recolours both backgrounds and every label and value pair; light mode changes
        // only the two backgrounds.
        if (G.getUserHelper().getMode()) {
            frameLayout.setBackgroundColor(ContextCompat.getColor(EarthquakeActivity.this, R.color.background_night));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(EarthquakeActivity.this, R.color.background_night));
            time.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));
            timeTxt.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));

            depth.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));
            depthTxt.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));

            mag.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));
            magTxt.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));

            Loc_uncertainty.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));
            Loc_uncertaintyTxt.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));

            distances.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));
            distancesTxt.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));

            source.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));
            sourceTxt.setTextColor(ContextCompat.getColorStateList(EarthquakeActivity.this, R.color.title_night));

        } else {
            frameLayout.setBackgroundColor(ContextCompat.getColor(EarthquakeActivity.this, R.color.background_light));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(EarthquakeActivity.this, R.color.background_light));
        }

        setupRefresh();

        setupToolbar();

        back.setOnClickListener(this);
        image.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(this);

        // Performs the same steps as loadEarthquake, run directly for the first load.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        requestEarthquake(buildParams(), createResponseListener());

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; a tap on the image opens location only after a response has set
        // it.
        if (v.getId() == R.id.back_btn){
            finish();
        }else if (v.getId() == R.id.image && location != null){
            // location is parsed as a URI and sent to the maps activity named by setClassName,
            // which makes the intent explicit, so no other viewer is offered.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }

    }
}
