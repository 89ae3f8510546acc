/*
 * Shows one classified-ad post. onCreate builds the views, toolbar and contact bottom sheet, reads
 * the post id from the launching intent, and sends that id with the package name to the read-post
 * endpoint. The response listener turns the JSON into a BazaarResponse and fills the image slider,
 * texts, contact rows, info list and optional map card from its first post. The GoogleMap arrives
 * separately through getMapAsync, so updateMap draws only if onMapReady has already stored it. App
 * bar scrolling drives the toolbar tint and collapsed title, and night mode recolours views and
 * picks the map style before the map is requested.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.potyvideo.slider.library.Indicators.PagerIndicator;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.Animations.DescriptionAnimation;


import app.adapter.InfoAdapter;
import app.dialog.ReportNewsDialog;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.BannerSliderThread;
import ir.cyrofen.news.app.cyrofen.helper.FixAppBarLayoutBehavior;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;

import app.network.response.BazaarResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.common.ANRequest;
/**
 * The activity is its own click listener for the contact rows and toolbar buttons, its own app bar
 * offset listener and its own map callback, so onClick, onOffsetChanged and onMapReady are all
 * driven from the registrations made in onCreate and initBottomSheet.
 */
public class BazaarPostActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, OnMapReadyCallback {

    /**
     * Used as the log tag and also as the request tag. The same string goes to request.setTag in
     * sendRequest and to AndroidNetworking.forceCancel in onDestroy, so both calls refer to one value.
     */
    private static final String TAG = BazaarPostActivity.class.getSimpleName();
    private RecyclerView adsInfoList;
    private TextView titleText, dateText, viewCountText, priceText, descriptionText, warningText, labelWarning, textLabel, callText, smsText, emailText, toolbarTitle, idText, linkText, imageCounter;
    private CardView headerCard, textCard, reportCard;
    private SliderLayout slider;
    private ImageView reportButton;
    private AppCompatImageView searchButton, backButton, shareButton;
    /**
     * Starts empty and is replaced by the post's image list once a response is parsed.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * newsId keeps "-1" when the intent has no extras, and that value is then sent as news_id and
     * used in the share link and report dialog. phone and email stay null until a response sets
     * them.
     */
    private String newsId = "-1", title = "", phone, email;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;
    private Bundle extras;
    /**
     * Kept so anonymous listeners can reach the activity, since "this" inside them means the
     * listener object.
     */
    private Activity activity = this;
    private BannerSliderThread sliderAdapter;
    private LinearLayout bottomSheet, bottomSheetContent, emailLayout, callLayout, smsLayout;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutCompat expandLayout, warningLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton directionsFab;
    private CardView mapCard;
    private CardView adsInfoCard;
    private NestedScrollView scrollView;
    /**
     * Loaded only in night mode in onCreate. onMapReady applies it under the same night-mode
     * check, so it is read only when it has been loaded.
     */
    private MapStyleOptions mapStyle;

    /**
     * Null until onMapReady runs; updateMap checks it before drawing.
     */
    private GoogleMap map;
    private Marker marker;
    /**
     * Parsed from the post and held so updateMap can place the marker.
     */
    private double latitude;
    private double longitude;
    private boolean hasLocation = false;

    private View toolbarColorView;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * slug goes into the shared ad link; itemTitle is the text shown once the toolbar is fully
     * collapsed.
     */
    private String slug = "";
    private String itemTitle = "";

    /**
     * Every view field is looked up here, so this must run right after setContentView and before
     * setupToolbar, initBottomSheet or any response handling touch these fields.
     */
    private void initViews() {
        adsInfoList = findViewById(R.id.recyclerViewAdsInfo);
        imageCounter = findViewById(R.id.txtShowNumberImage);
        warningText = findViewById(R.id.txtHoshdar);
        labelWarning = findViewById(R.id.txtLabelHoshdar);
        titleText = findViewById(R.id.txtTitelAds);
        dateText = findViewById(R.id.txtDateAds);
        viewCountText = findViewById(R.id.txtVisitAds);
        priceText = findViewById(R.id.txtDateAds2);
        descriptionText = findViewById(R.id.txtTextAds);
        toolbarTitle = findViewById(R.id.titelToolbar);
        textLabel = findViewById(R.id.txtLabelText);
        scrollView = findViewById(R.id.nestedScrollView);
        slider = findViewById(R.id.slider);
        searchButton = findViewById(R.id.imgSearchItemNews);
        backButton = findViewById(R.id.imgBtnBackShowNews);
        shareButton = findViewById(R.id.imgShareItemNews);
        frameLayout = findViewById(R.id.frameLayout);
        reportButton = findViewById(R.id.imgReport);
        progressBar = findViewById(R.id.progressBarShowitem);
        directionsFab = findViewById(R.id.fab_directions);
        mapCard = findViewById(R.id.cardViewMap);
        adsInfoCard = findViewById(R.id.cardViewRecyclerViewAdsInfo);
        textCard = findViewById(R.id.cardViewText);
        headerCard = findViewById(R.id.cardViewHeader);
        reportCard = findViewById(R.id.cardViewReport);
        coordinatorLayout = findViewById(R.id.coordinatorLayoutShowItem);
        linkText = findViewById(R.id.txtDateAds3);
        idText = findViewById(R.id.txtIdAds);
        expandLayout = findViewById(R.id.expandLayoutItem);
        warningLayout = findViewById(R.id.linearLayoutCompatHoshdar);
        // Without a movement method, links inside the post's link text would show but not respond
        // to taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbarColorView = findViewById(R.id.toolbar_color);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Builds the form fields for the read-post call from the current newsId. For example, newsId
     * "42" gives Package set to this app's package name and news_id set to "42". A fresh map is
     * made on each call, so a retry sends the same fields again.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("news_id", newsId);
        String logMessage = "getParamsNewsxx: " + newsId;
        return params;
    }

    /**
     * The url goes to AndroidNetworking.post, the params map to addBodyParameter, the MEDIUM value to
     * setPriority, TAG to setTag, and the listener to getAsString on the result of build, in that
     * order. The listener's onError and onResponse methods are where
     * errors and responses are handled.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(listener);
    }

    /**
     * Contact rows are looked up inside the sheet itself and routed to this activity's onClick.
     * Their texts are filled later from the response.
     */
    private void initBottomSheet() {
        bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetContent = findViewById(R.id.linearLayoutBottomSsheet);
        emailLayout = bottomSheet.findViewById(R.id.linearLayoutEmail);
        callLayout = bottomSheet.findViewById(R.id.linearLayoutCall);
        smsLayout = bottomSheet.findViewById(R.id.linearLayoutSms);
        smsText = bottomSheet.findViewById(R.id.txtSms);
        callText = bottomSheet.findViewById(R.id.txtCall);
        emailText = bottomSheet.findViewById(R.id.txtEmail);
        emailLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);

        // The sheet starts in STATE_COLLAPSED, which is the state the fab toggle, the sheet tap
        // and onBackPressed all compare getState against.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The fab shrinks to scale 0 while the sheet is dragged and grows back to 1 once
                // it settles collapsed. Settling or expanded states leave the fab's scale as it
                // is.
                if (BottomSheetBehavior.STATE_DRAGGING == newState)
                    directionsFab.animate().scaleX(0).scaleY(0).setDuration(300).start();
                else if (BottomSheetBehavior.STATE_COLLAPSED == newState)
                    directionsFab.animate().scaleX(1).scaleY(1).setDuration(300).start();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Toggles the sheet. If getState reports STATE_COLLAPSED, the fab hides and STATE_EXPANDED is
        // passed to setState; in any other state the fab returns and the sheet is set back to collapsed.
        // Exceptions are swallowed, so a failed toggle leaves the screen unchanged.
        findViewById(R.id.fab_directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        directionsFab.animate().scaleX(0).scaleY(0).setDuration(300).start();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        directionsFab.animate().scaleX(1).scaleY(1).setDuration(300).start();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                } catch (Exception e) {

                }
            }
        });
        // Tapping the sheet body gives the same toggle as the fab, so either one opens or closes
        // the contact panel.
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        directionsFab.animate().scaleX(0).scaleY(0).setDuration(300).start();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        directionsFab.animate().scaleX(1).scaleY(1).setDuration(300).start();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Only the tag chooses the work done on success. "getItemNews" is the only handled case, so
     * any other tag just hides the loading views and shows the layout.
     */
    private StringRequestListener createResponseListener(boolean noCache, String tag) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Error path: clears both loading indicators and offers a retry dialog. Retry
                // calls loadItem with the same tag and URL, which shows the progress bar again and
                // sends a new request with the current newsId.
                LoadingDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                G.showRetryDialog(activity, "خطا در اتصال اینترنت", true, new G.RetryCallback() {
                    @Override
                    public void onRetry() {
                        loadItem("getItemNews" , "https://www.news-portal.example/app-api/bazaar/readPost");
                    }
                });

            }

            @Override
            public void onResponse(String response) {
                // The layout is made visible before parsing, so if parsing fails partway the
                // screen still shows whatever fields were already set.
                LoadingDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                coordinatorLayout.setVisibility(View.VISIBLE);
                String logMessage = "onResponse: " + response;
                // Any exception from parsing or from filling views is caught and logged here.
                // Fields set before the failure keep their new values.
                try {
                    switch (tag) {
                        case "getItemNews":

                            // The raw response text and BazaarResponse.class are passed to
                            // G.getGson().fromJson, and the result is read as a BazaarResponse.
                            BazaarResponse bazaarResponse = G.getGson().fromJson(response, BazaarResponse.class);
                            // When getError is true, nothing is filled and the visible layout
                            // keeps its empty defaults.
                            if (!bazaarResponse.getError()) {
                                // Only the first post is used. An empty posts list throws, and the
                                // catch below logs it.
                                Bazaar bazaar = bazaarResponse.getPosts().get(0);
                                if (slider != null)
                                    slider.removeAllSliders();
                                // An empty image list gets one default image, so the slider has
                                // something to show and the counter reads 1.
                                ArrayList<String> postImages = bazaar.getImages() == null ? new ArrayList<String>() : new ArrayList<String>(bazaar.getImages());
                                if (postImages.isEmpty()) {
                                    postImages.add("http://market.news-portal.example/images/estate_images/default.jpg");
                                }
                                // The slider thread gets the images and the title, and starts
                                // before the slider's animation and indicator are configured just
                                // below.
                                sliderAdapter = new BannerSliderThread(activity, slider, postImages, bazaar.getTitle());
                                sliderAdapter.start();
                                slider.setCustomAnimation(new DescriptionAnimation());
                                slider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
                                slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                                // The counter shows the list size, for example three images give
                                // "3" followed by the Persian label.
                                images = postImages;
                                imageCounter.setText(images.size() + " عکس");
                                titleText.setText(bazaar.getTitle());
                                itemTitle = bazaar.getTitle();
                                linkText.setText(bazaar.getLink());
                                idText.setText(" شناسه آگهی : " + bazaar.getId());
                                email = bazaar.getEmail();
                                phone = bazaar.getPhone();
                                String phoneMessage = "onResponse: " + bazaar.getPhone();
                                String emailMessage = "onResponse: " + bazaar.getEmail();
                                callText.setText("تماس تلفنی   " + phone);
                                smsText.setText("ارسال پیامک    " + phone);
                                // The email row is made visible only for a non-empty address;
                                // otherwise it keeps its visibility from the layout.
                                if (bazaar.getEmail() != null && !bazaar.getEmail().equals("")) {
                                    emailLayout.setVisibility(View.VISIBLE);
                                    emailText.setText("ارسال ایمیل    " + email);
                                }
                                // A show-map flag of "1" shows the card. The coordinates are
                                // parsed only when both are present, and non-numeric text throws
                                // NumberFormatException, which the outer catch logs. If the map is
                                // not ready yet, updateMap draws nothing.
                                if (bazaar.getShowMap().equals("1")) {
                                    mapCard.setVisibility(View.VISIBLE);
                                    if (bazaar.getLatitude() != null && bazaar.getLongitude() != null) {
                                        latitude = Double.parseDouble(bazaar.getLatitude());
                                        longitude = Double.parseDouble(bazaar.getLongitude());
                                        hasLocation = true;
                                        updateMap();
                                    }
                                } else {
                                    mapCard.setVisibility(View.GONE);
                                }
                                title = bazaar.getTitle();
                                slug = bazaar.getSlug();
                                String html = bazaar.getDescription();
                                // API 24 and above take the two-argument fromHtml with compact
                                // mode; older versions only have the one-argument form.
                                if (android.os.Build.VERSION.SDK_INT >= 24) {
                                    descriptionText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    descriptionText.setText(Html.fromHtml(html));
                                }
                                dateText.setText(bazaar.getDate());
                                viewCountText.setText(bazaar.getViewCount() + " بازدید ");

                                // Two label/value rows are put in front of the server's info rows:
                                // category with subcategory at index 0, then state with city at
                                // index 1. For example, three server rows become five, with the
                                // new pair on top.
                                if (bazaarResponse.getInfo() != null) {
                                    List<String> description = new ArrayList<>();
                                    description.add(0, "دسته بندی");
                                    description.add(1, bazaar.getCategory() + " ، " + bazaar.getSubCategory());
                                    List<String> description2 = new ArrayList<>();
                                    description2.add(0, "محل");
                                    description2.add(1, bazaar.getState() + " ، " + bazaar.getCity());
                                    bazaarResponse.getInfo().add(0, description);
                                    bazaarResponse.getInfo().add(1, description2);
                                    // A one-column vertical grid, which lays the rows out like a
                                    // plain list in RTL order.
                                    RecyclerView.LayoutManager layoutManager = new RtlGridLayoutManager(G.getCurrentActivity(), 1, RecyclerView.VERTICAL, false);
                                    layoutManager.setAutoMeasureEnabled(true);
                                    adsInfoList.setLayoutManager(layoutManager);
                                    InfoAdapter infoAdapter = new InfoAdapter(activity);
                                    infoAdapter.addRows(bazaarResponse.getInfo());
                                    adsInfoList.setAdapter(infoAdapter);
                                    // Nested scrolling is turned off so the list moves with the
                                    // outer NestedScrollView instead of scrolling on its own.
                                    adsInfoList.setNestedScrollingEnabled(false);
                                    adsInfoList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                                } else {
                                    adsInfoCard.setVisibility(View.GONE);
                                }
                            }
                            break;

                    }
                } catch (Exception e) {
                    Log.e(TAG, "error onResponse : " +  e);
                }
            }
        };
    }

    /**
     * Shows the progress bar, then sends the request. It is used by onCreate and by the retry
     * dialog; the response listener hides the bar again.
     */
    private void loadItem(String tag , String url) {
        progressBar.setVisibility(View.VISIBLE);
        sendRequest(url, buildParams(), createResponseListener(false, tag));
    }

    /**
     * Does nothing until onMapReady has stored the map. The marker field holds one marker at a
     * time: any existing one goes through marker.remove() before a new marker at the stored coordinates
     * takes its place.
     */
    private void updateMap() {
        if (map != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            if (marker != null)
                marker.remove();
            marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(""));
            map.getUiSettings().setZoomControlsEnabled(true);
            // Zoom level 10 centred on the ad's coordinates.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * The collapsing title starts disabled so that onOffsetChanged alone decides when a title
     * appears. FixAppBarLayoutBehavior is installed through the app bar's CoordinatorLayout
     * params.
     */
    private void setupToolbar() {
        collapsingToolbar.setTitleEnabled(false);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((AppBarLayout) findViewById(R.id.app_bar_layout)).getLayoutParams();
        FixAppBarLayoutBehavior behavior = new FixAppBarLayoutBehavior();
        layoutParams.setBehavior(behavior);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Tint alpha falls by 0.001 per pixel of upward offset. An offset of 0 gives 1, and -500
        // gives 0.5. At -900 it gives 0.1, which is below 0.1111, so the alpha is forced to 0. At
        // -1200 it gives -0.2, so the first setAlpha is skipped and the second sets 0.
        float alphaMini = 1 + (float) verticalOffset * 0.001f;
        if (alphaMini < 0) {
        } else toolbarColorView.setAlpha(alphaMini);
        if (alphaMini < 0.1111) {
            toolbarColorView.setAlpha(0);
        }
        // The bar is fully collapsed when the offset equals the toolbar height minus the
        // collapsing height, for example 150 - 600 = -450. Only then are the title font, colour
        // and text applied. Any other offset clears both titles, while title display stays enabled
        // after the first collapse.
        if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight()) {
            collapsingToolbar.setTitleEnabled(true);
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
            collapsingToolbar.setCollapsedTitleTypeface(FontLoader.getInstance(G.getContext(), "fonts/IRAN-Sans-UltraLight.ttf").getTypeface());
            collapsingToolbar.setTitle(itemTitle);
            toolbarTitle.setText(itemTitle);
        } else {
            collapsingToolbar.setTitle("");
            toolbarTitle.setText("");
        }
    }

    /**
     * Stores the map and, in night mode, applies the style loaded in onCreate. If a response has
     * already supplied coordinates, it calls updateMap to draw them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (G.getUserHelper().getMode())
            map.setMapStyle(mapStyle);
        if (hasLocation)
            updateMap();
    }

    /**
     * Back closes the activity only when the sheet is collapsed. Otherwise it collapses the sheet,
     * restores the fab and consumes the press. If anything throws, it falls back to normal back
     * handling.
     */
    @Override
    public void onBackPressed() {
        try {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            } else {
                directionsFab.animate().scaleX(1).scaleY(1).setDuration(300).start();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on view id for the three contact rows registered in initBottomSheet and the four
     * toolbar buttons registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.linearLayoutEmail:
                // Sends a one-recipient array with an empty subject and body through a chooser. If
                // starting it throws, a toast is shown instead.
                try {
                    String[] send = {email};
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_EMAIL, send);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");


                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (Exception ex) {
                    Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linearLayoutCall:
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call
                    // itself. Because it starts from the base context and not the activity,
                    // FLAG_ACTIVITY_NEW_TASK is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(callIntent);
                } catch (Exception e) {
                    String logMessage = "Exception: tel " + e;
                    Log.e(TAG, logMessage);
                    Toast.makeText(this, "هیچ برنامه تماسی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linearLayoutSms:
                try {
                    // fromParts puts the phone as the scheme-specific part of an sms URI, which
                    // ACTION_VIEW hands to a messaging app. Failures are caught, logged and shown.
                    Uri uri = Uri.fromParts("sms", phone, null);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    String logMessage = "Exception: sms " + e;
                    Log.e(TAG, logMessage);
                    Toast.makeText(this, "هیچ برنامه پیامکی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgReport: {
                // The report dialog gets the "News" type and the current newsId. Cancelable is set
                // to false after show, so it cannot be dismissed by back or an outside tap.
                Dialog dialog = new ReportNewsDialog(activity, "News", newsId);
                dialog.show();
                dialog.setCancelable(false);
            }
            break;
            case R.id.imgShareItemNews: {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text includes the title and an ad link made from newsId then slug,
                // for example 42 and "car" give a path ending in "42/car". Before a response,
                // title and slug are still empty.
                String shareBody = "\uD83D\uDCA5 آگهی" + "《" + title + "》" + " در بازار مجازی زرند\n" +
                        "\nجزئیات بیشتر این اگهی در بازار زرند \uD83D\uDC47\uD83C\uDFFB\n" +
                        "http://market.news-portal.example/ads/" + newsId + "/" + slug +
                        "\n\n\uD83D\uDD3B با بازار مجازی زرند اگهی و نیازمندی های خود را به صورت رایگان ثبت کنید\n" +
                        "https://cafebazaar.ir/app/com.example.classifieds/?l=fa" +
                        "\n\nبفروش، بخر، حالشو ببر \uD83D\uDC46\uD83C\uDFFB";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "اشتراک گذاری"));
            }
            break;
            case R.id.imgSearchItemNews:
                // Opens the ad search screen on top of this one.
                startActivity(new Intent(activity, SearchBazaarActivity.class));
                break;
            case R.id.imgBtnBackShowNews:
                // Finishes this screen directly, without the sheet check that onBackPressed does.
                activity.finish();
                break;

        }
    }

    /**
     * The order matters. Views must exist before the toolbar and sheet are set up, and the sheet
     * must be set up before night mode recolours its views. mapStyle is loaded before getMapAsync,
     * so onMapReady can use it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_item_bazaar);
        initViews();
        setupToolbar();
        initBottomSheet();
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(this);

        // Night mode swaps backgrounds and text colours to dark values and loads the night map
        // style; in day mode the layout's own colours stay.
        if (G.getUserHelper().getMode()) {
            bottomSheet.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            bottomSheetContent.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            expandLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            warningLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.brown_800));
            frameLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            slider.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            headerCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            adsInfoCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            mapCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            textCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            reportCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            titleText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            dateText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            viewCountText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            textLabel.setTextColor(ContextCompat.getColor(activity, R.color.textLightSecondary));
            idText.setTextColor(ContextCompat.getColor(activity, R.color.textLightSecondary));
            descriptionText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            labelWarning.setTextColor(ContextCompat.getColor(activity, R.color.white));
            warningText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            smsText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            callText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            emailText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            mapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night);

        }
        // An "idPost" extra takes priority. Otherwise "news_id" is read, and a "Price" extra, if
        // present, is shown directly because the response never sets the price. With no extras at
        // all, newsId stays "-1".
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.keySet().contains("idPost")) {
                newsId = extras.getString("idPost");
                String logMessage = "onCreate: ShowItemNews  " + newsId;
            } else {
                newsId = extras.getString("news_id");
                if (extras.containsKey("Price")) {
                    priceText.setText(extras.getString("Price"));
                }
            }
        }
        String logMessage = "news_id " + newsId;
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The request and the map load run in parallel, and either one can finish first.
        loadItem("getItemNews" , "https://www.news-portal.example/app-api/bazaar/readPost");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        ImageView transparentImageView = findViewById(R.id.transparent_image);

        // A transparent overlay on the map manages touch interception. On DOWN and MOVE it stops
        // the scroll view and the sheet from intercepting and returns false, so the gesture
        // reaches the map below. On UP it lets the scroll view intercept again, keeps the sheet
        // blocked and consumes the event.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        bottomSheet.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        bottomSheet.requestDisallowInterceptTouchEvent(true);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        bottomSheet.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });
    }


    /**
     * Stops the slider's auto cycle when it exists, and passes TAG, the same tag set on the request,
     * to AndroidNetworking.forceCancel before calling the superclass.
     */
    @Override
    protected void onDestroy() {
        if (slider != null)
            slider.stopAutoCycle();
        AndroidNetworking.forceCancel(TAG);
        super.onDestroy();
    }

    /**
     * slider is not null-checked here or in onResume and onStop, which relies on initViews having
     * set it in onCreate.
     */
    @Override
    public void onPause() {
        slider.stopAutoCycle();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The superclass call comes first here, then slider.startAutoCycle().
        super.onResume();
        slider.startAutoCycle();
    }

    @Override
    public void onStop() {
        // Same slider.stopAutoCycle() call as onPause, done before the superclass stop.
        slider.stopAutoCycle();
        super.onStop();
    }

}
