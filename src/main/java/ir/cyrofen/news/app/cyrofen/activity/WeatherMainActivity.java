/*
 * Shows the weather for one latitude and longitude pair. onCreate takes the coordinates from the
 * launching intent or from fixed defaults, colors the static views for night or day mode, hides
 * the root layout and posts the coordinates with the package name to a weather endpoint. The
 * response listener parses a JSON object with "current", "hours" and "days" arrays, fills the
 * static views from the first current entry, and builds one view column per hour and one row per
 * day at runtime. The latitude and longitude fields are shared by onCreate, the request parameters
 * and the search click, which hands them to a map picker activity.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewBold;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherMainActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Attached to the weather request through setTag; its value is this activity's simple class
     * name.
     */
    private static final String TAG = WeatherMainActivity.class.getSimpleName();

    /**
     * Root of the screen; onCreate makes it INVISIBLE before the request, and only the success
     * listener makes it VISIBLE again.
     */
    private CoordinatorLayout coordinatorLayout;

    private CardView cardView;


    private ImageView backButton, searchButton;
    /**
     * The *Title views are only recolored in onCreate, while the matching value views are also
     * filled from the "current" entry of the response.
     */
    private TextView cityName, todayDate, weatherDescription, temp, sunrise, sunset, humidity, wind, sunriseTitle, sunsetTitle, humidityTitle, windTitle;
    private ImageView mainImage;
    /**
     * Containers the response listener appends views to, one per hour and one (plus a divider) per
     * day; nothing here removes their children.
     */
    private LinearLayout hoursList, daysList;
    /**
     * Set once in onCreate before the request is built, then read by buildParams and by the search
     * click.
     */
    private double latitude, longitude;
    /**
     * Must run after setContentView and before onCreate touches any field, since the recoloring
     * and the click listeners use these references directly.
     */
    private void initViews() {
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        backButton = findViewById(R.id.back_btn);
        searchButton = findViewById(R.id.search_btn);
        cityName = findViewById(R.id.city_name);
        todayDate = findViewById(R.id.today_date);
        mainImage = findViewById(R.id.main_image);
        weatherDescription = findViewById(R.id.weather_description);
        temp = findViewById(R.id.temp);
        hoursList = findViewById(R.id.hours_list);
        daysList = findViewById(R.id.days_list);
        sunrise = findViewById(R.id.sunrise);
        sunset = findViewById(R.id.sunset);
        humidity = findViewById(R.id.humidity);
        wind = findViewById(R.id.windx); // this is wind speed
        sunriseTitle = findViewById(R.id.sunrise_title);
        sunsetTitle = findViewById(R.id.sunset_title);
        humidityTitle = findViewById(R.id.humidity_title);
        windTitle = findViewById(R.id.wind_title);

        cardView = findViewById(R.id.MyCardView);
    }

    /**
     * Builds the form body of the weather request; the coordinates go through
     * String.valueOf(double), so a latitude of 30.5 is sent as "30.5".
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("lat", String.valueOf(latitude));
        params.put("lon", String.valueOf(longitude));

        return params;
    }

    /**
     * Posts the parameters as form body fields at medium priority and delivers the raw response
     * text to the given listener.
     */
    private void requestWeather(Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post("https://weather-news.example/app-api/test");
        anRequest.addBodyParameter(params).setPriority(Priority.MEDIUM)
                .setTag(TAG)
                .build()
                .getAsString(listener);
    }

    /**
     * Both callbacks dismiss the loading dialog first, so it closes whether the request succeeds
     * or fails.
     */
    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onResponse(String r) {
                LoadingDialog.dismiss();
                String response = r.toString();

                try {
                    // Any missing key, wrong type or malformed text throws here or below and is
                    // caught by the catch-all at the end, which stops the rest of the update.
                    JSONObject mainObject = new JSONObject(response);
                    // Only the first element of "current" is read; an empty array throws before
                    // anything is shown.
                    JSONObject currentJSONObject = (JSONObject) mainObject.getJSONArray("current").get(0);
                    JSONArray hoursJSONArray = mainObject.getJSONArray("hours");
                    JSONArray daysJSONArray = mainObject.getJSONArray("days");

                    // Reached only once "current", "hours" and "days" have all been found, so a
                    // failure before this point leaves the whole screen hidden, while a later
                    // failure leaves it visible but partly filled.
                    coordinatorLayout.setVisibility(View.VISIBLE);

                    // Values are shown through toString without formatting; a missing key throws
                    // and skips every later field and both lists.
                    cityName.setText(currentJSONObject.get("name").toString()); // cityName
                    // The timestamp is displayed exactly as received, with no date parsing.
                    String today = currentJSONObject.get("timestamp").toString();
                    todayDate.setText(today); //date

                    // set Icon
                    String urlt = "https://weather-news.example/app-api/weather_icons/" + currentJSONObject.get("icon") + ".png";
                    // Icons are fetched by URL built from the icon code. R.drawable.logo is passed
                    // to Glide's placeholder call on every icon load.
                    Glide.with(getApplicationContext())
                            .load(urlt)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.logo)
                            .into(mainImage);

                    weatherDescription.setText(currentJSONObject.get("description").toString()); // weather description
                    // Appends a degree sign to the received value, so 18 is shown as "18°".
                    temp.setText(currentJSONObject.get("temp").toString() + "°"); // temp
                    sunrise.setText(currentJSONObject.get("sunrise").toString()); // sunrise
                    sunset.setText(currentJSONObject.get("sunset").toString()); // sunset
                    humidity.setText(currentJSONObject.get("humidity").toString()); //Humidity
                    wind.setText(currentJSONObject.get("wind_speed").toString()); // wind_speed


                    // today weather
                    for (int i = 0; i < hoursJSONArray.length(); i++) {
                        // Each hour is itself a positional array: index 0 is the time, 1 the
                        // temperature and 2 the icon code.
                        JSONArray childJSONArray = hoursJSONArray.getJSONArray(i);
                        String time = childJSONArray.get(0).toString();
                        // This local String hides the temp TextView field for the rest of the
                        // loop, so the later setText(temp) puts this string into the hour's own
                        // text view.
                        String temp = childJSONArray.get(1).toString(); // temp
                        // Only the exact code "01n" is swapped for "01d"; every other code, for
                        // example "02n", is used unchanged.
                        String weatherIcon = childJSONArray.get(2).toString().equals("01n") ? "01d" : childJSONArray.get(2).toString(); // icon

                        // Built the same way as the current-weather icon URL: a fixed base path,
                        // then the code, then ".png".
                        String icon = "https://weather-news.example/app-api/weather_icons/" + weatherIcon + ".png";

                        // One vertical column per hour, holding the time, the icon and the
                        // temperature in that order.
                        LinearLayout linearLayout = new LinearLayout(WeatherMainActivity.this);

                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        // setPadding takes raw pixels, so this padding is 12 px on each side
                        // whatever the screen density.
                        linearLayout.setPadding(12, 12, 12, 12); // set padding

                        MyTextViewBold timeText = new MyTextViewBold(WeatherMainActivity.this);
                        timeText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        timeText.setGravity(Gravity.CENTER);
                        // The same mode flag as in onCreate is read again for each created text
                        // view, so these rows follow the mode current at the moment the response
                        // arrives.
                        if (G.getUserHelper().getMode()) {
                            timeText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date_night));
                        } else {
                            timeText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date));
                        }
                        timeText.setText(time);
                        linearLayout.addView(timeText);

                        ImageView imageView = new ImageView(WeatherMainActivity.this);
                        // Icon size is 54 by 54 raw pixels, not dp.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(54, 54));
                        Glide.with(getApplicationContext())
                                .load(icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.logo)
                                .into(imageView);

                        linearLayout.addView(imageView);

                        MyTextViewBold tempText = new MyTextViewBold(WeatherMainActivity.this);
                        tempText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        tempText.setGravity(Gravity.CENTER);
                        tempText.setText(temp);

                        if (G.getUserHelper().getMode()) {
                            tempText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date_night));
                        } else {
                            tempText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date));

                        }

                        linearLayout.addView(tempText);
                        // Columns are appended in array order, so the first entry of "hours" ends
                        // up first in the list.
                        hoursList.addView(linearLayout);
                    }

                    // next days
                    for (int i = 0; i < daysJSONArray.length(); i++) {
                        // Each day is a positional array: index 0 is the date, 1 the icon code, 2
                        // the description and 3 the humidity.
                        JSONArray childJSONArray = daysJSONArray.getJSONArray(i);
                        String date = childJSONArray.get(0).toString(); // date
                        // Same "01n" to "01d" substitution as for the hours, read from index 1
                        // here.
                        String weatherIcon = childJSONArray.get(1).toString().equals("01n") ? "01d" : childJSONArray.get(1).toString(); // icon
                        String description = childJSONArray.get(2).toString(); // description
                        String weatherHumidity = childJSONArray.get(3).toString();


                        String icon = "https://weather-news.example/app-api/weather_icons/" + weatherIcon + ".png"; // icon

                        // Horizontal row holding two weighted halves: endLayout with description
                        // and humidity, and endChildLayout with date and icon.
                        LinearLayout middleLayout = new LinearLayout(WeatherMainActivity.this);
                        middleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
                        middleLayout.setPadding(12, 12, 12, 12);
                        middleLayout.setGravity(Gravity.CENTER);


                        LinearLayout endLayout = new LinearLayout(WeatherMainActivity.this);
                        // Weight 1.0 here and in endChildLayout makes the two halves share the row
                        // width.
                        endLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        endLayout.setOrientation(LinearLayout.HORIZONTAL);
                        endLayout.setGravity(Gravity.CENTER_VERTICAL);

                        MyTextViewBold description_textview = new MyTextViewBold(WeatherMainActivity.this);
                        description_textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        // Description is aligned to the start side and takes the free space in its
                        // half because of its weight.
                        description_textview.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                        if (G.getUserHelper().getMode()) {
                            description_textview.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date_night));
                        } else {
                            description_textview.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date));

                        }
                        description_textview.setText(description);

                        ImageView imageHumadity = new ImageView(WeatherMainActivity.this);
                        // Humidity icon is a fixed 32 by 32 raw-pixel local drawable, not loaded
                        // over the network.
                        imageHumadity.setLayoutParams(new LinearLayout.LayoutParams(32, 32));
                        imageHumadity.setImageResource(R.drawable.ic_humidity);

                        MyTextViewBold humadityText = new MyTextViewBold(WeatherMainActivity.this);
                        humadityText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        humadityText.setText(weatherHumidity);

                        if (G.getUserHelper().getMode()) {
                            humadityText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date_night));
                        } else {
                            humadityText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date));

                        }
                        humadityText.setGravity(Gravity.CENTER);
                        // The 20 px end padding keeps the humidity value apart from the date half
                        // of the row.
                        humadityText.setPadding(0, 0, 20, 0);

                        endLayout.addView(description_textview);
                        endLayout.addView(imageHumadity);
                        endLayout.addView(humadityText);

                        LinearLayout endChildLayout = new LinearLayout(WeatherMainActivity.this);
                        endChildLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                        // End gravity pushes the date and the day icon to the end side of the row.
                        endChildLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                        ImageView sampleImage = new ImageView(WeatherMainActivity.this);
                        // Day icon is 42 by 42 raw pixels, smaller than the 54 px hourly icon.
                        sampleImage.setLayoutParams(new LinearLayout.LayoutParams(42, 42));

                        Glide.with(getApplicationContext())
                                .load(icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.logo)
                                .into(sampleImage);

                        MyTextViewBold dateText = new MyTextViewBold(WeatherMainActivity.this);
                        dateText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        if (G.getUserHelper().getMode()) {
                            dateText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date_night));
                        } else {
                            dateText.setTextColor(ContextCompat.getColor(WeatherMainActivity.this, R.color.date));

                        }

                        dateText.setText(date);
                        dateText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        endChildLayout.addView(dateText);
                        // The date is added before the icon, so the icon sits at the far end of
                        // the row.
                        endChildLayout.addView(sampleImage);

                        // A one-pixel full-width divider is created on every pass, but it is
                        // attached only when the check below allows it.
                        View line = new View(WeatherMainActivity.this);
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        line.setBackgroundColor(getResources().getColor(R.color.dayBorderLine));

                        middleLayout.addView(endLayout);
                        middleLayout.addView(endChildLayout);

                        daysList.addView(middleLayout);


                        // separator between days, not after the last one
                        if ((daysJSONArray.length() - 1) != (i)) {
                            // For example, with three days, i = 0 and i = 1 add a divider, and i =
                            // 2 equals length − 1 and adds none.
                            daysList.addView(line);
                        }
                    }

                } catch (Exception e) {
                }

            }

            // On a network error only the dialog is dismissed; the root layout stays invisible, so
            // the screen remains blank.
            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();
            }
        };
    }
     /**
      * The two checks are independent ifs, but a view has one id, so at most one branch runs per
      * click.
      */
     @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
            finish();

        if (view.getId() == R.id.search_btn) {
            Intent intent = new Intent(this, MapPickerActivity.class);
            // Passes the current coordinates under the keys "lat" and "lon", the same keys
            // onCreate reads as doubles.
            intent.putExtra("lat", latitude);
            intent.putExtra("lon", longitude);
            // finish only marks this activity to close; startActivity on the next line still
            // launches the picker, and this screen is not left behind it in the back stack.
            finish();
            startActivity(intent);
        }

    }

    /**
     * Order matters: layout, then view lookup, then coordinates, then colors and listeners, and
     * last hiding the root and starting the request that fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        initViews();
        Intent intent = getIntent();
        // Both extras must be present; if only one is, both coordinates fall back to the fixed
        // defaults.
        if (intent != null && intent.hasExtra("lat") && intent.hasExtra("lon")) {
            // Because hasExtra was checked, these default arguments apply only if an extra is
            // present but not stored as a double.
            latitude = intent.getDoubleExtra("lat", 30.810800367105934);
            longitude = intent.getDoubleExtra("lon", 56.565929017961025);
        } else {
            latitude = 30.810800367105934;
            longitude = 56.565929017961025;
        }
        // Recolors only the views declared in the layout; rows built from the response pick their
        // colors separately in the listener.
        if (G.getUserHelper().getMode()) {

            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.weather_card_background_color_night));
            cityName.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            todayDate.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            weatherDescription.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            temp.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            sunrise.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            sunset.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            humidity.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            wind.setTextColor(ContextCompat.getColor(this, R.color.date_night));

            sunriseTitle.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            sunsetTitle.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            humidityTitle.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            windTitle.setTextColor(ContextCompat.getColor(this, R.color.date_night));
        } else {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.weather_card_background_color_light));
            cityName.setTextColor(ContextCompat.getColor(this, R.color.date));
            todayDate.setTextColor(ContextCompat.getColor(this, R.color.date));
            weatherDescription.setTextColor(ContextCompat.getColor(this, R.color.date));
            temp.setTextColor(ContextCompat.getColor(this, R.color.date));
            sunrise.setTextColor(ContextCompat.getColor(this, R.color.date));
            sunset.setTextColor(ContextCompat.getColor(this, R.color.date));
            humidity.setTextColor(ContextCompat.getColor(this, R.color.date));
            wind.setTextColor(ContextCompat.getColor(this, R.color.date));
            sunriseTitle.setTextColor(ContextCompat.getColor(this, R.color.date));
            sunsetTitle.setTextColor(ContextCompat.getColor(this, R.color.date));
            humidityTitle.setTextColor(ContextCompat.getColor(this, R.color.date));
            windTitle.setTextColor(ContextCompat.getColor(this, R.color.date));
        }

        configureViews();

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Kept hidden while the request runs, so empty or placeholder fields are never shown
        // before data arrives.
        coordinatorLayout.setVisibility(View.INVISIBLE);
        // buildParams reads latitude and longitude, so this call must come after they are assigned
        // above.
        requestWeather(buildParams(), createResponseListener());

    }

    private void configureViews() {

    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayoutInstance, int no) {

    }
}
