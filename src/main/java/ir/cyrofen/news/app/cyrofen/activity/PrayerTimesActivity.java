/*
 * Shows daily religious times for a chosen city, fetched from a remote JSON endpoint. The city
 * spinner drives everything: a selection is saved through the app helper and remembered in
 * selectedCity. loadCity then turns it into a fixed endpoint URL, which fetchTimes sends as an
 * asynchronous GET whose listener either fills the time labels or swaps in the network-error
 * layout. The retry button reuses selectedCity, the share button copies the labels as formatted
 * text, and the app bar offset listener fades the toolbar color view and tints the icons. onCreate
 * must run setContentView and initViews before anything else, because every other method reads the
 * view fields they assign.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.PrayerTimes;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrayerTimesActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = PrayerTimesActivity.class.getSimpleName();

    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleToolbar;
    /**
     * True while the collapsing toolbar is past its scrim threshold; it lets onOffsetChanged
     * re-tint the icons only once each time the bar opens back up.
     */
    private boolean collapsed = false;
    private View toolbarColorView;
    private ImageView toolbarImage;

    private TextView todayText, todayQamariText, fajrText, sunriseText, noonText, sunsetText, maghribText, midnightText, errorText, retryButton;
    private AppCompatImageView backImage;
    private ImageView shareImage;
    private Spinner citySpinner;
    private ConstraintLayout networkErrorLayout;
    private ProgressBar progressBar;
    private LinearLayout mainLayout, eshaLayout, maghribLayout, asrLayout, noonLayout, sunriseLayout, fajrLayout;
    private FrameLayout frameLayout;
    /**
     * Same object as this; it is used as the context for starting the share chooser.
     */
    private Activity activity = this;

    /**
     * Last spinner position chosen, or -1 before any selection; the retry button sends no request
     * while it is -1.
     */
    private int selectedCity = -1;

    /**
     * Moves the first yyyy/mm/dd date in the text back one day by rewriting only its two-digit
     * day, so "1445/09/15 ..." becomes "1445/09/14 ...". Text with no such date comes back
     * unchanged, and so do dates written in non-ASCII digits, which \d does not match here.
     */
    public static String shiftQamariDay(String input) {
        Pattern pattern = Pattern.compile("(\\d{4}/\\d{2}/)(\\d{2})");
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            String datePrefix = matcher.group(1);
            String dayStr = matcher.group(2);
            int day = Integer.parseInt(dayStr);
            day -= 1;
            String newDay = String.format("%02d", day);
            // Splices the new day into place, keeping the text before and after the match as it
            // was.
            input = input.substring(0, matcher.start()) + datePrefix + newDay + input.substring(matcher.end());
        }
        return input;
    }

    /**
     * Binds every view field. onCreate calls this right after setContentView, and the listeners
     * and callbacks below assume these references are non-null.
     */
    private void initViews() {
        // Toolbar and collapsing elements
        titleToolbar = findViewById(R.id.titelToolbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar = findViewById(R.id.progressBar);
        toolbarColorView = findViewById(R.id.viewToolbarColor);
        toolbarImage = findViewById(R.id.imgToolbarShow);

        // Time labels
        todayText = findViewById(R.id.txtToday);
        fajrText = findViewById(R.id.txtSobh);
        sunriseText = findViewById(R.id.txtToloh);
        noonText = findViewById(R.id.txtZohr);
        sunsetText = findViewById(R.id.txtgGhoroob);
        maghribText = findViewById(R.id.txtMaghrb);
        midnightText = findViewById(R.id.txtShab);

        // Controls and containers
        backImage = findViewById(R.id.imgBack);
        citySpinner = findViewById(R.id.spinner);
        networkErrorLayout = findViewById(R.id.layout_network_error);
        errorText = findViewById(R.id.txtError);
        todayQamariText = findViewById(R.id.txtTodayGhamari);
        retryButton = findViewById(R.id.btnRetry);
        shareImage = findViewById(R.id.imgShare);

        // Main layouts and time containers
        mainLayout = findViewById(R.id.main_layout);
        frameLayout = findViewById(R.id.FrameLayout);
        fajrLayout = findViewById(R.id.ll_fajr);
        sunriseLayout = findViewById(R.id.ll_toloe);
        noonLayout = findViewById(R.id.ll_zuhr);
        asrLayout = findViewById(R.id.ll_asr);
        eshaLayout = findViewById(R.id.ll_esha);
        maghribLayout = findViewById(R.id.ll_maghrib);
    }

    /**
     * Issues an asynchronous GET at medium priority, and the response body arrives as a string in
     * callback. Tagging with TAG groups this screen's requests so the networking library can
     * cancel them together by tag.
     */
    private void sendRequest(String url, Map<String, String> parameters, StringRequestListener callback) {
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);

        // Medium priority, tagged with the activity name
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);

        request.build().getAsString(callback);
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("Package", G.getContext().getPackageName());
        return requestParams;
    }

    /**
     * Maps a spinner position from 0 to 11 to one fixed endpoint id and fetches it, so the order
     * of this switch must match the order of the city names in the spinner's string array. Any
     * other position sends no request, which leaves the progress bar showing.
     */
    private void loadCity(int cityIndex) {
        switch (cityIndex) {
            case 0:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/753");
                break;
            case 1:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2907");
                break;
            case 2:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2911");
                break;
            case 3:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/1785");
                break;
            case 4:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2910");
                break;
            case 5:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2912");
                break;
            case 6:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2914");
                break;
            case 7:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2908");
                break;
            case 8:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2906");
                break;
            case 9:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2913");
                break;
            case 10:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2909");
                break;
            case 11:
                fetchTimes("https://prayer.aviny.com/api/prayertimes/2919");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the listener for one fetch. A cancelled request recreates the activity instead of
     * showing an error. Any other failure hides the progress bar and the content and fades in the
     * error layout, where the retry button starts over.
     */
    private StringRequestListener createResponseListener(String url) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // The error detail can be null, so it is checked before comparing it with the
                // cancellation marker string.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("requestCancelledError")) {
                    try {
                        recreate();
                    } catch (Exception e) {
                        // A failure to recreate is only logged, leaving the screen as it was.
                        Log.e(TAG, "onError: ", e);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.animate().alpha(1.0f);
                    coordinatorLayout.setVisibility(View.GONE);
                    coordinatorLayout.animate().alpha(0.0f);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The response arrives asynchronously, possibly after the activity has been
                    // destroyed; in that case no view is touched.
                    if (!isDestroyed()) {
                        progressBar.setVisibility(View.GONE);
                        coordinatorLayout.setVisibility(View.VISIBLE);
                        coordinatorLayout.animate().alpha(1.0f);
                        // Malformed JSON makes Gson throw, and an empty body makes it return null
                        // so the next line throws. Both cases land in the catch below and show the
                        // error layout.
                        PrayerTimes prayerTimes = G.getGson().fromJson(response, PrayerTimes.class);
                        todayText.setText(prayerTimes.getToday());
                        // The todayQamari date is shown shifted back one day by shiftQamariDay.
                        todayQamariText.setText(shiftQamariDay(prayerTimes.getTodayQamari()));
                        fajrText.setText(prayerTimes.getImsaak());
                        sunriseText.setText(prayerTimes.getSunrise());
                        noonText.setText(prayerTimes.getNoon());
                        sunsetText.setText(prayerTimes.getSunset());
                        maghribText.setText(prayerTimes.getMaghreb());
                        midnightText.setText(prayerTimes.getMidnight());
                    }
                } catch (Exception e) {
                    // Any failure while parsing or filling the labels is handled like a network
                    // error.
                    Log.e(TAG, "error onResponse : " + e);
                    progressBar.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.animate().alpha(1.0f);
                    coordinatorLayout.setVisibility(View.GONE);
                    coordinatorLayout.animate().alpha(0.0f);
                }
            }
        };
    }

    private void fetchTimes(String url) {
        Map<String, String> parameters = buildRequestParams();
        StringRequestListener listener = createResponseListener(url);
        sendRequest(url, parameters, listener);
    }

    private void setupCitySpinner() {
        // Fills the spinner with the city names and restores the last saved position. Position 0
        // is the spinner's default, so setSelection is only needed for other values.
        String[] spinnerItemsPray = getResources().getStringArray(R.array.listNameCity);
        ArrayAdapter<String> prayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.row_spinner_2, spinnerItemsPray);
        citySpinner.setAdapter(prayAdapter);
        if (G.getAppHelper().getPrayerTimes() != 0) {
            citySpinner.setSelection(G.getAppHelper().getPrayerTimes());
        }
        // Android reports the initial selection once the spinner is laid out, so this listener
        // also fires on first open and starts the first fetch for the restored city.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                progressBar.setVisibility(View.VISIBLE);
                coordinatorLayout.setVisibility(View.GONE);
                coordinatorLayout.animate().alpha(1.0f);
                // Saving the position lets the next visit reopen the same city, and selectedCity
                // lets the retry button repeat this fetch.
                G.getAppHelper().setPrayerTimes(position);
                selectedCity = position;
                loadCity(selectedCity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is fully open and becomes more negative as it
        // collapses. This test is therefore true once the collapsed distance plus the scrim
        // trigger height passes the toolbar's height, that is, once the scrim would show.
        boolean expanded = collapsingToolbar.getScrimVisibleHeightTrigger() + Math.abs(verticalOffset) > collapsingToolbar.getHeight();
        if (expanded) {
            collapsed = true;
        } else {
            // Tinting happens only on the transition back below the trigger, not on every scroll
            // event.
            if (collapsed) {
                collapsed = false;
                backImage.setColorFilter(Color.WHITE);
                shareImage.setColorFilter(Color.WHITE);
                titleToolbar.setTextColor(Color.WHITE);
            }
        }

        // Fades the color view linearly with the offset: 0 gives alpha 1.0, -300 gives 0.7 and
        // -1000 gives 0.0. Beyond -1000 the value is negative and skipped, so the last alpha set
        // stays.
        float offsetAlpha = verticalOffset * 0.001f + 1f;
        if (offsetAlpha >= 0.0f) {
            toolbarColorView.setAlpha(offsetAlpha);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnRetry:
                // Resets to the loading state before refetching. With no city chosen yet
                // (selectedCity is -1), no request is made.
                progressBar.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                coordinatorLayout.setVisibility(View.GONE);
                networkErrorLayout.animate().alpha(0.0f);
                coordinatorLayout.animate().alpha(1.0f);
                if (selectedCity != -1) {
                    loadCity(selectedCity);
                }
                break;
            case R.id.imgShare:
                // The shared text is built from whatever the labels and the selected spinner item
                // show at this moment, so sharing before a fetch completes sends whatever the
                // labels held before.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String fajr = "اذان صبح...............⌚    ";

                String sunrise = "طلوع آفتاب...........⌚    ";

                String shohr = "اذان ظهر.................⌚    ";

                String sunset = "غروب آفتاب...........⌚    ";

                String maghrib = "اذان مغرب..............⌚    ";

                String nimeShab = "نیمه شب شرعی.....⌚    ";
                shareIntent.putExtra(Intent.EXTRA_TEXT, "*\uD83D\uDD4B اوقات شرعی به افق " + citySpinner.getSelectedItem().toString() + "*\n\n*" + todayText.getText().toString() + " \uD83D\uDCC5*\n\n*\uD83D\uDDD3 " + todayQamariText.getText().toString() + "*\n\n" +
                        "\uD83D\uDD4C " + fajr + fajrText.getText().toString() + "\n\n" +
                        "\uD83D\uDD4C " + sunrise + sunriseText.getText().toString() + "\n\n" +
                        "\uD83D\uDD4C " + shohr + noonText.getText().toString() + "\n\n" +
                        "\uD83D\uDD4C " + sunset + sunsetText.getText().toString() + "\n\n" +
                        "\uD83D\uDD4C " + maghrib + maghribText.getText().toString() + "\n\n" +
                        "\uD83D\uDD4C " + nimeShab + midnightText.getText().toString()
                        + "\n\nhttps://cafebazaar.ir/app/com.example.newsapp/?l=fa"
                );
                // Wrapping the intent in a chooser lets the user pick the target app each time.
                activity.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_times);
        initViews();
        errorText.setText("خطا در دریافت اطلاعات از سرور");
        // Sets up the spinner, whose initial selection event starts the first network fetch.
        setupCitySpinner();
        backImage.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // Registers onOffsetChanged so that toolbar fading and tinting follow the app bar's
        // scrolling.
        appBarLayout.addOnOffsetChangedListener(this);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide
                .with(this)
                .load("https://news-app.example/app-api/pic_category/pray.jpg")
                .centerCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .placeholder(R.color.color_7))
                .into(toolbarImage);
        // When getMode is true, the night palette is applied: the time rows alternate between two
        // background colors and the date text turns white. Otherwise only the frame gets the light
        // background, and the rest keeps the layout's defaults.
        if (G.getUserHelper().getMode()) {
            frameLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.background_night));
            mainLayout.setBackground(ContextCompat.getDrawable(PrayerTimesActivity.this, R.drawable.shape_bg_black_main_shaddow));
            fajrLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.card_view_night));
            sunriseLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.prayer_color));
            noonLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.card_view_night));
            asrLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.prayer_color));
            maghribLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.card_view_night));
            eshaLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.prayer_color));
            todayText.setTextColor(Color.WHITE);
        } else {
            frameLayout.setBackgroundColor(ContextCompat.getColor(PrayerTimesActivity.this, R.color.background_light));
        }
    }
}
