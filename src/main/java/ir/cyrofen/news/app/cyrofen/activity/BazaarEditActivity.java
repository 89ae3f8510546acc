/*
 * Edits an existing classified ad. On creation the screen fetches the ad, its category, location
 * and custom-field definitions, then fills the form, eight image slots, the map marker and one
 * generated input view per custom field. Each slot image goes through pick, crop, a background
 * JPEG rewrite and an immediate multipart upload; the upload records the server name in
 * uploadedImages, and a replaced server image is queued in deletedImages. Submission runs
 * validateForm, then confirmAndSubmit, which collects custom-field values into customFieldJson,
 * then postEditBazaar, which posts buildSubmitParams and broadcasts the edited ad before
 * finishing. Picking a new category clears the custom views and rebuilds them through
 * FormFieldsResponseListener, and customViews must stay index-aligned with fieldResponse's custom
 * fields.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;


import app.dialog.PriceDialog;
import app.network.response.BazaarFieldsResponse;
import app.network.response.BazaarResponse;
import app.network.response.UploadStatusResponse;
import app.bottomsheet.BazaarImageOptionsSheet;
import app.bottomsheet.CategoryPickerSheet;
import app.bottomsheet.LocationPickerDialog;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.CustomSpinnerAdapter;
import ir.cyrofen.news.app.cyrofen.custom.EditTextWatcher;
import ir.cyrofen.news.app.cyrofen.custom.textview.MyTextViewBold;
import ir.cyrofen.news.app.cyrofen.helper.LocationFinder;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnClickDialogPricePopup;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemCategoryBaazar;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemLocationBaazar;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.customField.FieldBazaar;
import ir.cyrofen.news.app.cyrofen.model.customField.OptionBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.io.File;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.toast.CustomToast;
import com.androidnetworking.common.ANRequest;
import android.graphics.Bitmap;
import android.widget.LinearLayout.LayoutParams;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
/**
 * Acts as the click listener for every statically laid-out control and as the map-ready callback.
 * As a LocationListener, a new fix replaces the single marker. Most state is kept in fields shared
 * between the request callbacks, the image pipeline and the submit path, so several nested static
 * classes reach back into this instance.
 */
public class BazaarEditActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, LocationListener {

    /**
     * The load, submit and custom-field requests all carry this tag, so onDestroy can cancel them
     * together. Image uploads use their own tag and are not covered by that cancel.
     */
    static final String TAG = BazaarEditActivity.class.getSimpleName();

    /* Object Fragment Sheet */
    private CategoryPickerSheet categoryFragment;
    /**
     * Holds the current location picker, and categoryFragment holds the category picker.
     * onBackPressed and the close methods use them to remove the picker from the back stack before
     * treating back as leaving the screen.
     */
    private LocationPickerDialog locationFragment;

    /* On Activity And Context*/
    AppCompatActivity activity = this;

    /* Lat Lng For Location */
    private double defaultLatitude = 30.810800367105934;
    /**
     * With defaultLatitude, this is the map position used when the map becomes ready and after a
     * location permission grant. The load response overwrites both with the ad's stored
     * coordinates, so whichever of map-ready and load finishes last, the marker ends on the ad's
     * position.
     */
    private double defaultLongitude = 56.565929017961025;

    /* Index (1-8) of the image slot being picked */
    private int currentImageIndex = 0;

    /*Jsons*/
    private JSONObject customFieldJson;

    /*Boolean For Category & Location*/
    boolean categorySelected;
    /**
     * Set true when the loaded ad has a city id or the user picks a location. validateForm refuses
     * to continue while it is false.
     */
    private boolean citySelected;

    /*Default Clicks*/
    private long lastClickTime = 0;
    /**
     * Image slot clicks within 500 ms of lastClickTime are ignored. lastClickTime is also read by
     * the 300 ms checks in the success and exit dialogs, so a tap in one place can swallow a tap
     * elsewhere right after it.
     */
    private long clickDebounceMs = 500;

    /*String For Type Location*/
    private String locationType;

    /*Shake Animation For Invalid Input*/
    private Animation shakeAnimation;

    /*Int For Percent Progress*/
    private int uploadPercent;


    /*Views*/
    CardView customOptionCard;
    /**
     * These cards only change appearance: onCreate gives them dark backgrounds when the dark mode
     * flag is on.
     */
    private CardView categoryCard, locationCard, defaultImageCard, mapCard, addImageCard;
    /**
     * Generated custom-field views are added here in field order, each preceded by its title
     * label. It is emptied when a new category is chosen.
     */
    LinearLayout customOptionLayout;
    /**
     * The checked state shows or hides the map and the my-location action. It decides whether
     * ShowMap is sent as "1" and whether the marker coordinates are submitted.
     */
    private CheckBox showMapCheckBox;
    private RelativeLayout mapLayout;
    /**
     * The root view stays invisible until the load response arrives. It is also the target of the
     * shake animation on invalid input.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * This action starts the GPS checks in onClick and is hidden together with the map when the
     * checkbox is cleared.
     */
    private TextView myLocationText;
    TextView categoryText;
    private TextView locationText;
    private TextView addText;
    private TextView toolbarTitle;
    private TextView textLabel;
    private TextView emailLabel;
    private TextView phoneLabel;
    private TextView mapLabel;
    private TextView addImageLabel;
    private TextView addImageDescLabel;
    private TextView titleLabel;

    private AppCompatImageView backImage;
    /**
     * The status icon of each slot. It shows the upload icon with tag "" on success, or the error
     * icon with tag "ErrorUpload" on failure, and is hidden when an upload is cancelled.
     */
    private AppCompatImageView uploadCheck1;
    private AppCompatImageView uploadCheck2;
    private AppCompatImageView uploadCheck3;
    private AppCompatImageView uploadCheck4;
    private AppCompatImageView uploadCheck5;
    private AppCompatImageView uploadCheck6;
    private AppCompatImageView uploadCheck7;
    private AppCompatImageView uploadCheck8;
    /**
     * The tag of each slot image encodes its state. Null or "0" means empty and a click picks an
     * image; the old server image name means an image loaded from the ad; "" means a freshly
     * uploaded image. onActivityResult reads this tag to decide what to queue in deletedImages.
     */
    private AppCompatImageView image1;
    private AppCompatImageView image2;
    private AppCompatImageView image3;
    private AppCompatImageView image4;
    private AppCompatImageView image5;
    private AppCompatImageView image6;
    private AppCompatImageView image7;
    private AppCompatImageView image8;

    /**
     * Each slot's progress bar is VISIBLE while its image is being prepared or uploaded.
     * handleImageClick and confirmAndSubmit use that visibility as the "upload in progress"
     * signal.
     */
    private ProgressBar progress1;
    private ProgressBar progress2;
    private ProgressBar progress3;
    private ProgressBar progress4;
    private ProgressBar progress5;
    private ProgressBar progress6;
    private ProgressBar progress7;
    private ProgressBar progress8;

    /**
     * The four main text inputs. Their focus is cleared before any price dialog or category
     * reload, and their texts feed validateForm, buildSubmitParams and the back-press check.
     */
    EditText phoneEdit;
    EditText titleEdit;
    EditText textEdit;
    EditText emailEdit;

    /**
     * A single dialog field is reused by every request. Each request stores a new dialog here
     * before sending, and its callback dismisses whatever the field holds at that moment.
     */
    SweetAlertDialog loadingDialog;

    /*Google API Map*/
    private GoogleMap googleMap;
    /**
     * Loaded in onCreate only when the dark mode flag is on. onMapReady applies it under the same
     * test, so it is not applied while still unset.
     */
    private MapStyleOptions mapStyle;
    /**
     * The one marker on the map. Its position is what buildSubmitParams sends as Latitude and
     * Longitude; every placement removes the previous marker or moves it.
     */
    private Marker mapMarker;

    /*FINAL KEY FOR REQUEST SERVER*/
    public HashMap<Integer, String> uploadedImages  = new HashMap<>(); //Key Image uploaded ( ID_IMAGE , String_Name_Image )
    /**
     * An old server name is appended in onActivityResult when a slot that held one is replaced.
     * The list is sent as its List.toString form, for example two names abc and def become "[abc,
     * def]".
     */
    public List<String> deletedImages = new ArrayList<>(); //Key delete image old  ( String_Name_Image_old )
    /**
     * Location and category trees come from the load response and are handed to the pickers when
     * they open. The category reload does not refresh them.
     */
    private List<LocationBaazar> locations; // Key location
    private List<CategoriesBazaar> categories; // Key categories

    /*Uri Image*/
    public Uri imageUri1 , imageUri2 , imageUri3 , imageUri4 , imageUri5 , imageUri6 , imageUri7 , imageUri8;

    /*Json Response*/
    BazaarFieldsResponse fieldResponse;

    /*Progress Dialog For Showing Percent*/
    public ProgressDialog progressDialog;

    /*String selectedPrice Json Price Artiicle*/
    String selectedPrice = "";

    /*Views Of The Custom Fields*/
    List<View> customViews = new ArrayList<>();

    /**
     * Created on the first call to checkLocationSettings and reused by later calls.
     */
    private GoogleApiClient apiClient ;

    /**
     * Routes a tap on slot imageIndex (1 to 8). An empty slot opens the picker; an occupied slot
     * opens the options sheet with the zero-based index imageIndex - 1, for example slot 3 passes
     * 2. While an upload is running only a warning appears, and a progress bar that is neither
     * GONE nor VISIBLE does nothing.
     */
    private void handleImageClick(
            AppCompatImageView imageView,
            AppCompatImageView checkIcon,
            int imageIndex,
            ProgressBar progressBar,
            Uri uri
    ) {
        // Stored before branching because the crop result comes back later through
        // onActivityResult, which uses this value to pick the slot's views and URI.
        currentImageIndex = imageIndex;

        // A null tag belongs to a slot that never held an image, and "0" to one whose upload was
        // cancelled; both count as empty.
        if (imageView.getTag() == null || imageView.getTag().equals("0")) {
            pickImage(imageView);
        } else {
            // Only an idle slot may be changed, so the sheet cannot alter a slot whose upload
            // callback will still write to it.
            if (progressBar.getVisibility() == View.GONE) {
                BazaarImageOptionsSheet images = new BazaarImageOptionsSheet(BazaarEditActivity.this, imageView, checkIcon, imageIndex - 1, progressBar, uri);
                images.show(activity.getSupportFragmentManager(), images.getTag());
            } else if (progressBar.getVisibility() == View.VISIBLE) {
                CustomToast.makeWarning(G.getContext(),  " برای حذف و تغییر عکس لطفا تا زمان پایان آپلود عکس  صبر کنید. ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the fixed fields in a set order and stops at the first failure with a warning toast.
     * Most failures also shake the screen, and field failures mark the field with an error. Only
     * when title, text, phone, city and category all pass does it hand over to confirmAndSubmit,
     * which checks the custom fields.
     */
    private void validateForm() {

        String titel = titleEdit.getText().toString();
        String text = textEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String email = emailEdit.getText().toString();

        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        emailPattern.matcher(email);

        // Title, text and phone all empty gives one general warning instead of the title-length
        // warning that would otherwise come first.
        if (titel.equals("") && (titel.length() == 0) && text.equals("") && (text.length() == 0) && phone.equals("") && (phone.length() == 0)) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا اطلاعات آگهی را وارد کنید.", Toast.LENGTH_SHORT, true).show();
        }else if (titel.length() < 3) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "برای عنوان حداقل 3 حرف وارد کنید.", Toast.LENGTH_SHORT, true).show();
            titleEdit.setError("عنوان آگهی باید دارای حداقل 3 کاراکتر باشد.");

        } else if (text.length() < 10) {
            CustomToast.makeWarningWithIcon(getApplicationContext(), "برای شرح آگهی حداقل 10 حرف وارد کنید.", Toast.LENGTH_SHORT, true).show();
            textEdit.setError("متن آگهی باید دارای حداقل 10 کاراکتر باشد.");
        } else if (!phone.startsWith("09") || phone.length() < 11) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "شماره موبایل شما نامعتبر است.", Toast.LENGTH_SHORT, true).show();

            phoneEdit.setError("شماره موبایل شما نامعتبر است.");
        } else if (!citySelected) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا شهر را انتخاب کنید.", Toast.LENGTH_SHORT, true).show();

        } else if (!categorySelected) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT, true).show();
        } else {
            confirmAndSubmit();
        }
    }

    /**
     * Asks the location settings service whether high-accuracy location is usable and, if the user
     * must change a setting, shows the system resolution dialog. Its result returns to
     * onActivityResult with request code 199, which then starts requestCurrentLocation.
     */
    private void checkLocationSettings() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is reconnected right away so later settings
                            // checks have a client to run on.
                            apiClient.connect();
                        }

                        @Override
                        public void onConnected(Bundle bundle) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            String errorMsg = "Location error " + connectionResult.getErrorMessage();
                        }
                    })
                    .build();
            apiClient.connect();
        }

        // High accuracy with a 30 s interval and 5 s fastest interval is only used to describe the
        // needed settings; no updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        builder.addLocationRequest(locationRequest);
        // setAlwaysShow asks the resolution dialog to appear even where the user may have turned
        // such prompts off.
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                // Other status codes, including success, produce no action here.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        // Request code 199 is the one onActivityResult maps to
                        // requestCurrentLocation.
                        status.startResolutionForResult(activity, 199);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Resolves every view field from the inflated layout and loads the shake animation. It must
     * run after setContentView and before any listener or callback touches these fields, which
     * onCreate ensures by calling it first.
     */
    private void bindViews() {
        toolbarTitle = findViewById(R.id.titelToolbarLogin);
        titleEdit = findViewById(R.id.edtTitel);
        textEdit = findViewById(R.id.edtText);
        emailEdit = findViewById(R.id.edtEmail);
        phoneEdit = findViewById(R.id.edtPhone);
        backImage = findViewById(R.id.imgBack);
        myLocationText = findViewById(R.id.txtMyLocation);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        image6 = findViewById(R.id.image6);
        image7 = findViewById(R.id.image7);
        image8 = findViewById(R.id.image8);
        uploadCheck1 = findViewById(R.id.imgCheckUpload1);
        uploadCheck2 = findViewById(R.id.imgCheckUpload2);
        uploadCheck3 = findViewById(R.id.imgCheckUpload3);
        uploadCheck4 = findViewById(R.id.imgCheckUpload4);
        uploadCheck5 = findViewById(R.id.imgCheckUpload5);
        uploadCheck6 = findViewById(R.id.imgCheckUpload6);
        uploadCheck7 = findViewById(R.id.imgCheckUpload7);
        uploadCheck8 = findViewById(R.id.imgCheckUpload8);
        progress1 = findViewById(R.id.prograss1);
        progress2 = findViewById(R.id.prograss2);
        progress3 = findViewById(R.id.prograss3);
        progress4 = findViewById(R.id.prograss4);
        progress5 = findViewById(R.id.prograss5);
        progress6 = findViewById(R.id.prograss6);
        progress7 = findViewById(R.id.prograss7);
        progress8 = findViewById(R.id.prograss8);
        locationText = findViewById(R.id.txtLocation);
        categoryText = findViewById(R.id.txtCategory);
        addText = findViewById(R.id.txtAdd);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        customOptionCard = findViewById(R.id.customOptionLLOuter);
        customOptionLayout = findViewById(R.id.customOptionLL);
        showMapCheckBox = findViewById(R.id.checkBoxShowMap);
        mapLayout = findViewById(R.id.map_layout);
        addImageCard = findViewById(R.id.cardViewAddImgBazaar);
        defaultImageCard = findViewById(R.id.cardViewDefultBazaar);
        mapCard = findViewById(R.id.cardViewMapBazaar);
        mapCard = findViewById(R.id.cardViewMapBazaar);
        locationCard = findViewById(R.id.cardViewLocationBazaar);
        categoryCard = findViewById(R.id.cardViewCategoryBazaar);
        textLabel = findViewById(R.id.txtLabelTextBazaar);
        emailLabel = findViewById(R.id.txtLabelEmailBazaar);
        phoneLabel = findViewById(R.id.txtLabelTelBazaar);
        mapLabel = findViewById(R.id.txtLabelMapBazaar);
        addImageLabel = findViewById(R.id.txtLabelAddImageBazaar);
        addImageDescLabel = findViewById(R.id.txtLabelDescAddImageBazaar);
        titleLabel = findViewById(R.id.txtLabelTitelBazaar);
    }

    /**
     * Requests fine location permission and, once it is granted, asks LocationFinder for a fix and
     * moves the marker there. A denied permission only shows an error toast.
     */
    private void requestCurrentLocation() {
        new PermissionRequester().requestPermission(G.getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    LocationFinder.LocationCallback locationCallback
                            = new LocationFinder.LocationCallback() {
                        @Override
                        public void onLocationResult(Location location) {
                            // A null result leaves the marker where it was.
                            if (location != null) {
                                showLocationOnMap(location.getLatitude(), location.getLongitude());
                            }
                        }
                    };
                    new LocationFinder().requestLocation(activity, locationCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {
                CustomToast.makeError(G.getContext(), " canceled permission", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the body for the load request: the app's package name plus news_id. news_id comes
     * from the "IdNews" extra, or is sent empty when the extra is missing.
     */
    private Map<String, String> buildFetchParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());

        // The extras bundle is dereferenced directly, so the activity has to be launched with
        // extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("IdNews")) {
            params.put("news_id", bundle.getString("IdNews"));
        } else {
            params.put("news_id", "");
        }

        return params;
    }

    /**
     * Builds the body for the custom-field request. Category carries idCategory as given, and
     * SubCategory carries idSubcategory. ParentSubcategory is added only when idChild is positive:
     * idChild 0 omits it, and 7 sends "7".
     */
    private Map<String, String> buildCategoryParams(final String idCategory, final int idSubcategory, final int idChild) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("Category", String.valueOf(idCategory));
        params.put("SubCategory", String.valueOf(idSubcategory));
        if (idChild > 0) {
            params.put("ParentSubcategory", String.valueOf(idChild));
        }

        String debugCat = "KEY_ID_CATEGORY: " + idCategory;
        String debugSub = "KEY_ID_SUB_CATEGORY: " + idSubcategory;
        String debugChild = "KEY_ID_PARENT_SUBCATEGORY: " + idChild;

        return params;
    }

    /**
     * Collects every value the edit request needs from the form, the image bookkeeping, the
     * custom-field JSON and the marker. It assumes categoryText and locationText already carry
     * tags, which the load response or the pickers set.
     */
    private Map<String, String> buildSubmitParams() {
        // Line breaks become HTML breaks inside one paragraph, so "a\nb" is sent as
        // "<p>a<br>b</p>".
        String textEditTrim = textEdit.getText().toString().replaceAll("\\n", "<br>");
        String text = "<p>" + textEditTrim + "</p>";
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());

        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("IdNews")) {
            params.put("news_id", bundle.getString("IdNews"));
        } else {
            params.put("news_id", "");
        }

        // ActivityAdmin is passed through unchanged only when the launching intent carried it.
        if (bundle.containsKey("ActivityAdmin")) {
            params.put("ActivityAdmin", bundle.getString("ActivityAdmin"));
        }

        // Images
        if (uploadedImages != null && !uploadedImages.isEmpty()) {
            // Image is "TRUE" whenever at least one slot uploaded during this session.
            params.put("Image", "TRUE");

            // Each slot number 1 to 8 maps to its own key, so uploading only slot 2 sends Image_2
            // and no Image_1.
            if (uploadedImages.get(1) != null) {
                params.put("Image_1", uploadedImages.get(1));
                String d = "KEY_IMAGE 1: " + uploadedImages.get(1);
            }
            if (uploadedImages.get(2) != null) {
                params.put("Image_2", uploadedImages.get(2));
                String d = "KEY_IMAGE 2: " + uploadedImages.get(2);
            }
            if (uploadedImages.get(3) != null) {
                params.put("Image_3", uploadedImages.get(3));
                String d = "KEY_IMAGE 3: " + uploadedImages.get(3);
            }
            if (uploadedImages.get(4) != null) {
                params.put("Image_4", uploadedImages.get(4));
                String d = "KEY_IMAGE 4: " + uploadedImages.get(4);
            }
            if (uploadedImages.get(5) != null) {
                params.put("Image_5", uploadedImages.get(5));
                String d = "KEY_IMAGE 5: " + uploadedImages.get(5);
            }
            if (uploadedImages.get(6) != null) {
                params.put("Image_6", uploadedImages.get(6));
                String d = "KEY_IMAGE 6: " + uploadedImages.get(6);
            }
            if (uploadedImages.get(7) != null) {
                params.put("Image_7", uploadedImages.get(7));
                String d = "KEY_IMAGE 7: " + uploadedImages.get(7);
            }
            if (uploadedImages.get(8) != null) {
                params.put("Image_8", uploadedImages.get(8));
                String d = "KEY_IMAGE 8: " + uploadedImages.get(8);
            }
        }

        // Old images to delete go as one string in List.toString form, for example "[abc, def]".
        if (deletedImages != null && !deletedImages.isEmpty()) {
            params.put("DeleteImage", deletedImages.toString());
            String d = "KEY_IMAGE_DELETE: " + deletedImages.toString();
        }

        params.put("Titel", titleEdit.getText().toString());
        params.put("content", text);
        params.put("Phone", phoneEdit.getText().toString());
        params.put("EmailBazaar", emailEdit.getText().toString());
        // The category tag may be the id from the loaded ad or the integer set after a picker
        // choice; either is sent through toString.
        params.put("Category", categoryText.getTag().toString());
        // locationType "city" sends the location tag as City; any other value, including null,
        // sends it as State.
        if (locationType != null && locationType.equals("city")) {
            if (locationText.getTag().toString() != null) {
                params.put("City", locationText.getTag().toString());
            }
        } else {
            if (locationText.getTag().toString() != null) {
                params.put("State", locationText.getTag().toString());
            }
        }

        // The slug replaces each space with a hyphen, so "Red Car 2" becomes "Red-Car-2"; other
        // characters pass unchanged.
        String nameSlug = titleEdit.getText().toString().replaceAll(" ", "-");
        params.put("Slug", nameSlug);

        String d1 = "KEY_TITEL: " + titleEdit.getText().toString();
        String d2 = "KEY_TEXT: " + text;
        String d3 = "KEY_PHONE: " + phoneEdit.getText().toString();
        String d4 = "KEY_EMAIL_USER_BAZAAR: " + emailEdit.getText().toString();
        String d5 = "KEY_ID_CATEGORY: " + categoryText.getTag().toString();
        String d6 = "KEY_ID_CITY: " + locationText.getTag().toString();
        String d7 = "KEY_ADS_SLUG: " + nameSlug;

        // Tel and user_name come from the logged-in user's record and are omitted for a guest.
        if (G.getUserHelper().isLoggedIn()) {
            params.put("Tel", G.getUserHelper().getUser().getPhone());
            params.put("user_name", G.getUserHelper().getUser().getName());

            String dTel = "KEY_TEL: " + G.getUserHelper().getUser().getPhone();
            String dName = "KEY_NAME_USER: " + G.getUserHelper().getUser().getName();
        }

        // Json is sent only when confirmAndSubmit collected at least one custom value; a null or
        // empty object omits the key.
        if (customFieldJson != null && customFieldJson.length() > 0) {
            params.put("Json", customFieldJson.toString());
            String dJson = "KEY_ID_JSON: " + customFieldJson.toString();
        }

        // ShowMap mirrors the checkbox as "1" or "0".
        if (showMapCheckBox.isChecked()) {
            params.put("ShowMap", "1");
        } else {
            params.put("ShowMap", "0");
        }

        // Coordinates are sent only when a marker exists and the map is shown; otherwise both keys
        // are sent empty. String concatenation of the doubles gives text such as "30.81".
        if (mapMarker != null && showMapCheckBox.isChecked()) {
            params.put("Latitude", "" + mapMarker.getPosition().latitude);
            params.put("Longitude", "" + mapMarker.getPosition().longitude);

            String dLat = "KEY_LATITUDE: " + mapMarker.getPosition().latitude;
            String dLng = "KEY_LONGITUDE: " + mapMarker.getPosition().longitude;
        } else {
            params.put("Latitude", "");
            params.put("Longitude", "");
        }

        return params;
    }

    /**
     * Reports whether the device has a GPS provider at all, not whether it is switched on. A
     * missing location service or provider list counts as no GPS.
     */
    private boolean isGpsAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        List<String> providers = manager.getAllProviders();
        if (providers == null) return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows a blocking progress dialog and posts the edited ad with the fields from
     * buildSubmitParams. The dialog is stored in loadingDialog so createSubmitCallback can dismiss
     * it.
     */
    private void postEditBazaar() {
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post("https://www.shop.example/api_shop/service/editItemBazaarFromAccount");
        requestBuilder.addBodyParameter(buildSubmitParams());
        requestBuilder.setPriority(Priority.MEDIUM);
        // The shared tag lets onDestroy cancel this request if the screen closes first.
        requestBuilder.setTag(TAG);
        requestBuilder.build().getAsString(createSubmitCallback());
    }

    /**
     * Fetches the ad being edited together with its locations, categories and custom fields,
     * behind a non-cancellable progress dialog. onCreate calls it, and the retry callbacks of
     * createLoadCallback call it again.
     */
    private void loadBazaar() {
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post("https://www.shop.example/api_shop/service/getItemBazaarForEdit");
        requestBuilder.addBodyParameter(buildFetchParams());
        requestBuilder.setPriority(Priority.MEDIUM);
        requestBuilder.setTag(TAG);
        requestBuilder.build().getAsString(createLoadCallback());
    }

    /**
     * Handles the edit response. On success it shows a non-cancellable dialog whose confirm button
     * broadcasts the edited ad and closes the screen. A server-side error flag shows a warning,
     * and a parsing exception shows an error toast.
     */
    private StringRequestListener createSubmitCallback() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                loadingDialog.dismiss();
                String errorMsg = "onError: " + anError.getResponse();

                // Only a connection error gets a toast; other failures just close the progress
                // dialog and leave the form as it was.
                if (anError.getErrorDetail() != null) {
                    if (anError.getErrorDetail().equals("connectionError")) {
                        CustomToast.makeError(G.getContext(), G.getContext().getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onResponse(final String response) {
                String logMsg = "onResponse: " + response;
                loadingDialog.dismiss();

                try {
                    final BazaarResponse responseParcelowBazaar = G.getGson().fromJson(response, BazaarResponse.class);
                    // A false error flag means the edit was accepted, and the response's user id
                    // is stored before the success dialog appears.
                    if (!responseParcelowBazaar.getError()) {
                        G.getUserHelper().setIdBazaar(responseParcelowBazaar.getUserId());

                        final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog.setTitle(G.getContext().getString(R.string.success_edit_ads));
                        pDialog.setContentText(G.getContext().getString(R.string.message_check_ads));

                        pDialog.setConfirmText("بازگشت ");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Taps within 300 ms of the last recorded click are ignored, so a
                                // double tap cannot send the broadcast twice.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                // Only the first returned post is used to describe the edited ad.
                                Bazaar article = responseParcelowBazaar.getPosts().get(0);
                                String newPrice = "";

                                //convert price to String
                                if (article.getPrice() != null && (article.getPrice().toString().trim().matches("^[0-9]*$")) && (!article.getPrice().trim().equals("")))
                                {
                                    // The price is digits only and non-empty here, because the
                                    // pattern alone would also match "". BigInteger keeps long
                                    // prices exact, and "#,###" groups them by thousands with the
                                    // default locale's separator: "1500000" becomes "1,500,000"
                                    // followed by the currency suffix.
                                    BigInteger numberInt = new BigInteger(article.getPrice().trim());
                                    DecimalFormat formatter = new DecimalFormat("#,###");
                                    newPrice = formatter.format(numberInt) + " تومان ";
                                } else {
                                    // A non-numeric price such as a text label is passed on
                                    // unchanged; null or empty stays "".
                                    if (article.getPrice() != null) {
                                        if (article.getPrice().length() > 0) {
                                            newPrice = article.getPrice();
                                        }
                                    }
                                }

                                    // Listeners for this action get the new title, formatted
                                    // price, category, subcategory and image list. Position comes
                                    // from the launching intent's extras, so the receiver can
                                    // update the matching list row.
                                    Intent intent = new Intent("CyroFen.EditBazaarComplete");
                                    intent.putExtra("Titel", article.getTitle());
                                    intent.putExtra("Price", newPrice);
                                    intent.putExtra("Category", article.getCategory());
                                    intent.putExtra("SubCategory", article.getSubCategory());
                                    intent.putExtra("SubCategory", article.getSubCategory());
                                    intent.putStringArrayListExtra("Image", (ArrayList<String>) article.getImages());
                                    intent.putExtra("Position", getIntent().getExtras().getInt("Position"));
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    pDialog.dismiss();
                                    // The screen closes only after the broadcast, so receivers see
                                    // the update before returning to their list.
                                    activity.finish();
                            }
                        });

                        pDialog.setCancelable(false);
                        pDialog.show();

                    } else {
                        // A response whose error flag is true keeps the form open for another
                        // attempt.
                        G.showWarningDialog(activity, G.getContext().getString(R.string.error_ads), "");
                    }
                } catch (Exception exception) {
                    // Any exception while parsing or reading the response is logged and shown as a
                    // toast, and no success dialog appears.
                    Log.e(TAG, " error catch onResponse : " + exception);
                    CustomToast.makeError(G.getContext(), "error catch onResponse "+exception, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Handles the load response. On success it fills the form and builds the custom-field views in
     * response order; failures other than a cancellation offer a retry that calls loadBazaar
     * again.
     */
    private StringRequestListener createLoadCallback() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                loadingDialog.dismissWithAnimation();
                String errorMsg = "onError: " + anError.getResponse();

                // A non-zero error code comes with a server response, and the code is put into the
                // retry message.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(activity, "خطا در سرور( خطا " + anError.getErrorCode() + ")", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadBazaar();
                        }
                    });
                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    // A connection failure with no response code gets its own message with the
                    // same retry path.
                    G.showRetryDialog(activity, "خطا در اتصال اینترنت", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadBazaar();
                        }
                    });
                } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    // Remaining errors offer a retry too, except a cancellation, such as the one
                    // onDestroy triggers, which ends silently.
                    G.showRetryDialog(activity, "خطای غیر منتظره رخ داد", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadBazaar();
                        }
                    });
                }
            }

            @Override
            public void onResponse(final String response) {
                String logMsg = "onResponse: " + response;
                loadingDialog.dismissWithAnimation();
                // The form becomes visible as soon as any response arrives, even before the body
                // is parsed.
                coordinatorLayout.setVisibility(View.VISIBLE);
                try {
                    // The parsed response is kept in fieldResponse because confirmAndSubmit later
                    // walks its custom fields in the same order as customViews.
                    fieldResponse = G.getGson().fromJson(response, BazaarFieldsResponse.class);

                    if (!fieldResponse.getError()) {
                        // Locations and categories are stored for the pickers; a response with an
                        // error flag leaves the form empty.
                        locations = fieldResponse.getLocations();
                        categories = fieldResponse.getCategories();
                        Bazaar getListForEdit = fieldResponse.getPosts().get(0);

                        // Existing images fill slots in order: the first URL goes to slot 1 and
                        // the eighth to slot 8; further URLs are skipped by the switch.
                        for (int i = 0; i < getListForEdit.getImages().size(); i++) {
                            String urlImage = getListForEdit.getImages().get(i);
                            // The old name is the last path segment with ".jpg" removed, so
                            // ".../uploads/abc123.jpg" gives "abc123". loadImage stores it as the
                            // slot tag for later deletion tracking.
                            String nameImageOld = urlImage.substring(urlImage.lastIndexOf('/') + 1, urlImage.length()).replace(".jpg", "");
                            String logName = "nameImageOld: " + nameImageOld;

                            switch (i) {
                                case 0:
                                    loadImage(getListForEdit.getImages().get(i), image1, nameImageOld);
                                    break;
                                case 1:
                                    loadImage(getListForEdit.getImages().get(i), image2, nameImageOld);
                                    break;
                                case 2:
                                    loadImage(getListForEdit.getImages().get(i), image3, nameImageOld);
                                    break;
                                case 3:
                                    loadImage(getListForEdit.getImages().get(i), image4, nameImageOld);
                                    break;
                                case 4:
                                    loadImage(getListForEdit.getImages().get(i), image5, nameImageOld);
                                    break;
                                case 5:
                                    loadImage(getListForEdit.getImages().get(i), image6, nameImageOld);
                                    break;
                                case 6:
                                    loadImage(getListForEdit.getImages().get(i), image7, nameImageOld);
                                    break;
                                case 7:
                                    loadImage(getListForEdit.getImages().get(i), image8, nameImageOld);
                                    break;
                            }
                        }

                        // The stored description is HTML; from API level N the compact mode flag
                        // is passed, older versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textEdit.setText(Html.fromHtml(getListForEdit.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textEdit.setText(Html.fromHtml(getListForEdit.getDescription()));
                        }

                        titleEdit.setText(getListForEdit.getTitle());
                        phoneEdit.setText("" + getListForEdit.getPhone());
                        emailEdit.setText("" + getListForEdit.getEmail());
                        // Coordinates are used only when both are present and non-empty. They
                        // replace the defaults, so if the map is not ready yet, onMapReady still
                        // places the marker here.
                        if (getListForEdit.getLongitude() != null && getListForEdit.getLatitude() != null && !getListForEdit.getLongitude().equals("") && !getListForEdit.getLatitude().equals("")) {
                            defaultLongitude = Double.parseDouble(getListForEdit.getLongitude());
                            defaultLatitude = Double.parseDouble(getListForEdit.getLatitude());
                            showLocationOnMap(defaultLatitude, defaultLongitude);
                        }
                        // The visible text is the subcategory name, while the tag holds the
                        // category id that buildSubmitParams sends.
                        categoryText.setText(getListForEdit.getSubCategory());
                        categoryText.setTag(getListForEdit.getCategoryId());
                        locationText.setText(getListForEdit.getCity());
                        locationText.setTag(getListForEdit.getCityId());

                        // A city id marks the location as chosen and sets locationType to "city",
                        // so the id is submitted as City rather than State.
                        if (getListForEdit.getCityId() != null) {
                            citySelected = true;
                            locationType = "city";
                        }

                        // Only an explicit "0" hides the map; a missing value or any other value
                        // shows it.
                        if (getListForEdit.getShowMap() != null && getListForEdit.getShowMap().equals("0")) {
                            showMapCheckBox.setChecked(false);
                        } else {
                            showMapCheckBox.setChecked(true);
                        }
                        // The loaded ad already has a category, and selectedPrice is cleared so
                        // the price field below can set it from the stored value.
                        categorySelected = true;
                        selectedPrice = "";

                        // The custom-options card is shown only when the category has at least one
                        // custom field.
                        if (fieldResponse.getCustomField().size() == 0) {
                            customOptionCard.setVisibility(View.GONE);
                        } else {
                            customOptionCard.setVisibility(View.VISIBLE);
                        }

                        // Builds one title label per field, then one input view per known type.
                        // Each input is appended to customViews in field order, because
                        // confirmAndSubmit reads customViews at the field's index.
                        for (int i2 = 0; i2 < fieldResponse.getCustomField().size(); i2++) {
                            FieldBazaar fieldBazaar = fieldResponse.getCustomField().get(i2);

                            LinearLayout.LayoutParams layoutParamsTitel = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParamsTitel.setMargins(8, 4, 8, 4);
                            // The title colour follows the dark mode flag.
                            TextView txtFieldTitel = new MyTextViewBold(activity);
                            txtFieldTitel.setTextSize(16);
                            txtFieldTitel.setPadding(0, 4, 0, 0);
                            txtFieldTitel.setGravity(Gravity.RIGHT);
                            if (G.getUserHelper().getMode()) {
                                txtFieldTitel.setTextColor(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                txtFieldTitel.setTextColor(getResources().getColor(R.color.primary_text));
                            }
                            txtFieldTitel.setText(fieldBazaar.getTitle());
                            customOptionLayout.addView(txtFieldTitel, layoutParamsTitel);

                            // -------------- price Article ---------

                            if (fieldBazaar.getType().equals("price-popup")) {
                                // A "price-popup" field is a read-only TextView that opens
                                // PriceDialog; its tag holds the value sent to the server and its
                                // text the label shown.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.topMargin = 4;
                                layoutParams.bottomMargin = 8;

                                layoutParams.rightMargin = 8;
                                layoutParams.leftMargin = 8;

                                final TextView priceText = new TextView(activity);
                                priceText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
                                priceText.setMinHeight(60);
                                priceText.setPadding(18, 18, 18, 18);
                                priceText.setTextSize(18);
                                priceText.setHint("مقدار مورد نظر را وارد کنید");
                                priceText.setSingleLine();
                                priceText.setTextColor(getResources().getColor(R.color.primary_text));
                                priceText.setMaxLines(1);

                                // The stored value is restored as label and tag, and it also
                                // becomes selectedPrice so the dialog opens on it.
                                if (fieldBazaar.getInfoValue() != null && !fieldBazaar.getInfoValue().equals("")) {
                                    priceText.setError(null);

                                    // The three keyword values map to fixed labels and keep the
                                    // keyword as tag.
                                    if (fieldBazaar.getInfoValue().equals("free")) {
                                        priceText.setText("رایگان");
                                        priceText.setTag("free");
                                        selectedPrice = "free";
                                    } else if (fieldBazaar.getInfoValue().equals("deal")) {
                                        priceText.setText("توافقی");
                                        priceText.setTag("deal");
                                        selectedPrice = "deal";
                                    } else if (fieldBazaar.getInfoValue().equals("exchange")) {
                                        priceText.setText("جهت معاوضه");
                                        priceText.setTag("exchange");
                                        selectedPrice = "exchange";
                                    } else {
                                        // Any other value must parse as a long; "250000" is shown
                                        // as "250,000" with the currency suffix in the default
                                        // locale, and the raw digits stay as tag. A non-numeric
                                        // value throws and lands in the outer catch, so fields
                                        // after it are not built.
                                        long numberInt = Long.parseLong(fieldBazaar.getInfoValue());
                                        priceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(numberInt) + " تومان ");
                                        priceText.setTag(fieldBazaar.getInfoValue());
                                        selectedPrice = fieldBazaar.getInfoValue();
                                    }
                                }

                                // Clearing focus on the text inputs first closes any editing state
                                // before the dialog opens.
                                priceText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        emailEdit.clearFocus();
                                        phoneEdit.clearFocus();
                                        textEdit.clearFocus();
                                        titleEdit.clearFocus();

                                        OnClickDialogPricePopup listener = new OnClickDialogPricePopup() {
                                            @Override
                                            public void onClick(String viewValue, String valueSend) {
                                                priceText.setText(viewValue);
                                                priceText.setTag(valueSend);
                                                selectedPrice = valueSend;
                                                priceText.setError(null);
                                            }
                                        };
                                        // The dialog receives the current selectedPrice and
                                        // reports back a label and a value to send; both are
                                        // written to the view and the value becomes the new
                                        // selectedPrice.
                                        Dialog dialog = new PriceDialog(activity, listener, selectedPrice);
                                        dialog.show();
                                        dialog.setCancelable(false);
                                    }
                                });
                                // Added to customViews before layout so its index matches the
                                // field's index.
                                customViews.add(priceText);
                                customOptionLayout.addView(priceText, layoutParams);
                            }

                            // -------------- Collapse Select ---------
                            if (fieldBazaar.getType().equals("S")) {
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.topMargin = 4;
                                layoutParams2.bottomMargin = 8;

                                // The options list is kept final because the listener below marks
                                // entries as selected when the user picks them.
                                final List<OptionBazaar> options = fieldBazaar.getOptions();
                                ArrayList<String> valueOption = new ArrayList<>();
                                int indexOption = -1;
                                // The option marked selected is remembered; if several are marked,
                                // the last one wins, and -1 means none.
                                for (int indexSpiner = 0; indexSpiner < options.size(); indexSpiner++) {
                                    valueOption.add(options.get(indexSpiner).getOptionValue());

                                    if (options.get(indexSpiner).getSelected() != null && options.get(indexSpiner).getSelected()) {
                                        indexOption = indexSpiner;
                                    }
                                }
                                // The plain adapter is wrapped by CustomSpinnerAdapter before use;
                                // only the wrapped adapter stays set on the spinner.
                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                                        activity, R.layout.spiner_row, valueOption);

                                final Spinner spinner = new Spinner(activity);
                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setPrompt("Select your favorite Planet!");
                                customViews.add(spinner);
                                spinner.setAdapter(spinnerAdapter);

                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Spinner positions are shifted by one relative to the options,
                                // since the listener reads options.get(position - 1), so position
                                // 0 is not an option.
                                spinner.setAdapter(new CustomSpinnerAdapter(
                                        spinnerAdapter, R.layout.spiner_row, activity));
                                spinner.setPadding(0, 4, 0, 0);
                                spinner.setSelection(0, false);
                                spinner.setGravity(Gravity.CENTER);
                                // An empty tag means "nothing chosen"; confirmAndSubmit treats it
                                // as missing for a required field.
                                spinner.setTag("");
                                // Restores the stored choice with the one-row shift: option index
                                // 2 selects position 3, and -1 selects position 0.
                                spinner.setSelection(indexOption + 1);
                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String logPos = "onItemSelected: position " + position;
                                        String logTxt = "onItemSelected: TextView " + ((TextView) parent.getChildAt(0)).getText();

                                        // The first visible row's text is compared with a fixed
                                        // label; when it differs, the chosen option's key is
                                        // stored as the spinner tag and its text colour is reset.
                                        if (!((TextView) parent.getChildAt(0)).getText().equals("انتخاب کنید")) {
                                            // Position 3 maps to options.get(2). The selected flag
                                            // is set on the option object, and earlier flags are
                                            // not cleared.
                                            options.get(position - 1).setSelected(true);
                                            spinner.setTag(options.get(position - 1).getOptionKey());
                                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.primary_text));
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });

                                customOptionLayout.addView(spinner, layoutParams2);

                            }

                            // -------------- Radio Label ---------
                            if (fieldBazaar.getType().equals("R")) {
                                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams3.topMargin = 4;
                                layoutParams3.bottomMargin = 8;

                                final List<OptionBazaar> optionsRadio = fieldBazaar.getOptions();

                                // The RadioGroup itself goes into customViews, and
                                // confirmAndSubmit asks it for its checked button.
                                RadioGroup rg = new RadioGroup(activity);
                                customViews.add(rg);

                                for (int j = 0; j < optionsRadio.size(); j++) {
                                    RadioButton rb = new RadioButton(activity);
                                    // The button is added before setChecked, so the group has
                                    // already given it an id and keeps the check exclusive.
                                    rg.addView(rb, layoutParams3);
                                    // the first option is checked unless a later one is marked selected
                                    if (j == 0 || (optionsRadio.get(j).getSelected() != null && optionsRadio.get(j).getSelected())) {
                                        rb.setChecked(true);
                                    }
                                    rb.setLayoutParams(layoutParams3);
                                    rb.setGravity(Gravity.RIGHT);
                                    rb.setPadding(0, 4, 0, 0);
                                    // The option key is stored as the tag, and confirmAndSubmit
                                    // submits the checked button's tag.
                                    rb.setTag(optionsRadio.get(j).getOptionKey());
                                    rb.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    rb.setText(optionsRadio.get(j).getOptionValue());
                                    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            View radioButton = group.findViewById(checkedId);
                                        }
                                    };

                                    // Each pass replaces the group's listener with a new one, and
                                    // the listener body only looks up the checked view.
                                    rg.setOnCheckedChangeListener(checkedListener);
                                }
                                customOptionLayout.addView(rg, layoutParams3);
                            }

                            // -------------- Checkbox Label ---------
                            if (fieldBazaar.getType().equals("C")) {
                                // Checkbox options are wrapped in a vertical LinearLayout, which
                                // is the single view this field adds to customViews.
                                final List<OptionBazaar> optionsCheckbox = fieldBazaar.getOptions();
                                LinearLayout checkBoxGroup = new LinearLayout(activity);
                                checkBoxGroup.setOrientation(LinearLayout.VERTICAL);
                                customViews.add(checkBoxGroup);

                                for (int j = 0; j < optionsCheckbox.size(); j++) {
                                    CheckBox checkBoxValue = new CheckBox(activity);
                                    checkBoxValue.setBackgroundColor(Color.parseColor("#FFFFFF"));

                                    // The tag is the option key, read back at submit time for
                                    // checked boxes.
                                    checkBoxValue.setTag(optionsCheckbox.get(j).getOptionKey());

                                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams4.topMargin = 8;
                                    layoutParams4.bottomMargin = 16;

                                    checkBoxValue.setPadding(0, 4, 0, 0);
                                    // A box is checked when its option is marked selected, and the
                                    // same check is repeated after the text is set.
                                    if (optionsCheckbox.get(j).getSelected() != null && optionsCheckbox.get(j).getSelected()) {
                                        checkBoxValue.setChecked(true);
                                    }
                                    checkBoxValue.setTag(optionsCheckbox.get(j).getOptionKey());
                                    String tag = optionsCheckbox.get(j).getOptionValue();
                                    checkBoxValue.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String checked = v.getTag().toString();
                                        }
                                    });
                                    checkBoxValue.setText(tag);
                                    if (optionsCheckbox.get(j).getSelected() != null && optionsCheckbox.get(j).getSelected()) {
                                        checkBoxValue.setChecked(true);
                                    }

                                    checkBoxGroup.addView(checkBoxValue, layoutParams4);
                                }
                                customOptionLayout.addView(checkBoxGroup, new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }

                            // -------------- EditText Label ---------
                            if (fieldBazaar.getType().equals("T") || fieldBazaar.getType().equals("L")) {
                                // A "T" or "L" field becomes a single-line EditText whose text
                                // changes pass through EditTextWatcher.
                                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams5.topMargin = 4;
                                layoutParams5.bottomMargin = 8;

                                layoutParams5.rightMargin = 8;
                                layoutParams5.leftMargin = 8;

                                EditText editText = new EditText(activity);
                                editText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
                                editText.setMinHeight(60);
                                editText.setPadding(18, 18, 18, 18);
                                editText.setTextSize(12);
                                editText.setHint("مقدار مورد نظر را وارد کنید");
                                editText.addTextChangedListener(new EditTextWatcher(editText));
                                // An "L" field takes text input; a "T" field takes numeric input.
                                if (fieldBazaar.getType().equals("L")) {
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                } else {
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }

                                editText.setTextColor(getResources().getColor(R.color.primary_text));
                                // The stored value pre-fills the field.
                                editText.setText(fieldBazaar.getInfoValue());
                                editText.setSingleLine();
                                editText.setMaxLines(1);
                                // Appended in field order like every other generated input.
                                customViews.add(editText);
                                customOptionLayout.addView(editText, layoutParams5);
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Any exception while parsing or building fields shows its message; views
                    // built before the failure stay in place.
                    exception.printStackTrace();
                    CustomToast.makeError(activity, "Json error: " + exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Maps the request arguments into FormFieldsResponseListener's order: nameSubCat becomes
     * categoryName, idSubCat becomes categoryId, idCat becomes optionsUrl and p becomes
     * selectedIndex. The retry actions use these to repeat the same request.
     */
    private StringRequestListener createCategoryOptionsCallback(String idCat, int idSubCat, int p, String nameSubCat) {
        return new FormFieldsResponseListener(this, nameSubCat, idSubCat, idCat, p);
    }

    /**
     * Fetches the custom-field definitions for a newly chosen category behind a progress dialog.
     * The response handler rebuilds the custom views and marks the category as chosen. The
     * onSelectCategory callback in onClick calls it after clearing the old views, and the retry
     * actions call it again with the same arguments.
     */
    final void loadCustomFieldOptions(final String idCategory, final int idSubcategory, final int p, final String nameSubCat) {
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post("https://www.site.example/app-api/bazaar/readCustomFieldOptions");
        requestBuilder.addBodyParameter(buildCategoryParams(idCategory, idSubcategory, p));
        requestBuilder.setPriority(Priority.MEDIUM);
        requestBuilder.setTag(TAG);
        requestBuilder.build().getAsString(createCategoryOptionsCallback(idCategory, idSubcategory, p, nameSubCat));
    }

    /**
     * Uploads one compressed image file for a slot as a multipart "file" part, updates the shared
     * progressDialog text while sending, and on success records the server's name for the slot in
     * uploadedImages. progressDialog must already be set, which UploadProgressRunnable does just
     * before calling this.
     */
    final void uploadImage(final File completeFile, final AppCompatImageView image, final AppCompatImageView uploadState, final ProgressBar progressBar, final int currentImageIndex) {
        // Reset per upload, so each upload's progress text starts again from 0 %.
        uploadPercent = 0;

        // A separate client with 360 s connect, read and write timeouts is built for each upload
        // so large images on slow links are not cut off.
        OkHttpClient okClient = new OkHttpClient();
        okClient = okClient.newBuilder()
                .connectTimeout(360, TimeUnit.SECONDS)
                .readTimeout(360, TimeUnit.SECONDS)
                .writeTimeout(360, TimeUnit.SECONDS)
                .build();

        // The slot's bar stays visible until the request finishes, blocking changes to the slot
        // and warning on submit.
        progressBar.setVisibility(View.VISIBLE);
        final OkHttpClient finalOkClient = okClient;

        ANRequest.MultiPartBuilder requestBuilder = AndroidNetworking.upload("https://shop.example/app-api/upload.php");
        requestBuilder.addMultipartFile("file", completeFile);
        // All uploads share this tag, so the cancel button in the progress dialog cancels every
        // running upload at once.
        requestBuilder.setTag("IdImageUpload");
        requestBuilder.setOkHttpClient(finalOkClient);
        requestBuilder.setPriority(Priority.HIGH);
        ANRequest call = requestBuilder.build();
        call.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // The percentage is integer math on bytes: 512000 of 2048000 bytes gives 25. The
                // message changes only when the value rises above the last shown one.
                int percent = (int) (bytesUploaded * 100 / totalBytes);
                if (percent > uploadPercent) {
                    String logProgress = "onProgress: " + percent;
                    progressDialog.setMessage("در حال آپلود " + percent + "%");
                    uploadPercent = percent;
                }
                // Once every byte is sent, the text switches to a wait message while the server
                // handles the file.
                if (bytesUploaded != 0 && totalBytes != 0) {
                    if (bytesUploaded == totalBytes) {
                        progressDialog.setMessage("لطفا کمی صبر کنید ");
                    }
                }
            }
        });

        call.getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // The dialog is closed for any error before the slot is updated.
                progressDialog.dismiss();

                // A cancelled upload only resets this slot's views, so the slot is empty again.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("requestCancelledError")) {
                    progressBar.setVisibility(View.GONE);
                    uploadState.setVisibility(View.GONE);
                    image.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                    image.setTag("0");
                    uploadedImages.remove(currentImageIndex);
                } else {
                    // Other errors keep the chosen image and show the error icon with tag
                    // "ErrorUpload"; only a connection error adds a toast.
                    progressBar.setVisibility(View.GONE);
                    uploadState.setVisibility(View.VISIBLE);
                    uploadState.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog));
                    uploadState.setTag("ErrorUpload");
                    String errorMsg = "onError: " + anError.getResponse();

                    if (anError.getErrorDetail() != null) {
                        if (anError.getErrorDetail().equals("connectionError")) {
                            CustomToast.makeError(G.getContext(), activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onResponse(final String response) {
                String logResponse = "onResponse upload " + response;
                try {
                    // The screen may be gone by the time the upload finishes, because onDestroy
                    // cancels only the shared request tag; this check skips all view updates in
                    // that case.
                    if (!isDestroyed()) {
                        progressDialog.dismiss();
                        progressBar.setVisibility(View.GONE);

                        // The response carries a status flag and, on success, the stored image
                        // name.
                        final UploadStatusResponse responseImage = G.getGson().fromJson(response, UploadStatusResponse.class);

                        if (responseImage.getStatus()) {
                            Toast.makeText(G.getContext(), "آپلود فایل با موفقیت به اتمام رسید", Toast.LENGTH_SHORT).show();

                            String logImg = "getImageName: " + responseImage.getImageName();

                            uploadState.setVisibility(View.VISIBLE);
                            uploadState.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_cloud_upload));
                            // An empty tag on the slot image marks it as freshly uploaded and not
                            // an old server image. A later replacement of this slot therefore
                            // adds nothing to deletedImages.
                            uploadState.setTag("");
                            image.setTag("");
                            // The key is the slot number 1 to 8, matching the Image_n keys in
                            // buildSubmitParams; a new upload to the same slot overwrites the
                            // earlier name.
                            uploadedImages.put(currentImageIndex, responseImage.getImageName());
                        } else {
                            if (responseImage.getErrors() != null) {
                                CustomToast.makeError(G.getContext(), "error onResponse ", Toast.LENGTH_SHORT).show();
                            }

                            // A false status shows the error icon; the errors toast appears only
                            // when the response lists errors.
                            uploadState.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog));
                            uploadState.setVisibility(View.VISIBLE);
                            uploadState.setTag("ErrorUpload");
                        }
                    }
                } catch (Exception exception) {
                    // Parsing failures are logged and shown as a toast, and the slot keeps its
                    // progress state as the code above left it.
                    Log.e(TAG, " error catch onResponse : " + exception);
                    CustomToast.makeError(G.getContext(), "error catch onResponse "+exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads an existing server image into a slot through Glide with a tenth-size thumbnail first
     * and full disk caching. It tags the view with the old image name, which marks the slot as
     * occupied and lets a later replacement queue that name for deletion.
     */
    private void loadImage(String url, AppCompatImageView imageView, String name) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                .load(url)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_card);
        requestBuilder.into(imageView);
        imageView.setTag(name);
    }

    /**
     * Places the single marker at the given point and zooms there at level 10, and re-registers
     * the map's click, long-click and drag listeners each time. It does nothing until onMapReady
     * has stored the map, so early calls rely on onMapReady using the same defaults.
     */
    private void showLocationOnMap(double lat, double lng) {
        if (googleMap != null) {
            LatLng pos = new LatLng(lat, lng);

            // The earlier marker is removed so the map never shows more than the one whose
            // position gets submitted.
            if (mapMarker != null) {
                mapMarker.remove(); // Remove existing marker
            }

            mapMarker = googleMap.addMarker(new MarkerOptions()
                    .position(pos)
                    .title("آدرس آگهی شما").draggable(true));

            // A long press moves the marker to the pressed point, or creates one if none exists.
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    if (mapMarker == null) {
                        mapMarker = googleMap.addMarker(new MarkerOptions().position(latLng).draggable(true).title("آدرس آگهی شما"));
                    } else {
                        mapMarker.setPosition(latLng);
                    }
                }
            });

            // A tap moves the marker and pans the camera there; the marker was created just above,
            // so it is set when this runs.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mapMarker.setPosition(latLng);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            });

            // The camera follows the marker while it is dragged; the final position is read from
            // the marker at submit time.
            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker marker) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {

                }

                @Override
                public void onMarkerDragStart(Marker marker) {

                }
            });

            googleMap.getUiSettings().setZoomControlsEnabled(true);

            // Zoom 10 frames a city-sized area around the point.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, 10f);
            googleMap.animateCamera(update);
        }
    }

    /**
     * Removes the category picker and pops the back stack entry that was added when it opened. It
     * is public so code holding this activity can close the picker.
     */
    public void closeCategoryFragment() {
        if (categoryFragment != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(categoryFragment);
            ft.commit();
            fm.popBackStack();
        }
    }

    /**
     * Same as closeCategoryFragment for the location picker.
     */
    public void closeLocationFragment() {
        if (locationFragment != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(locationFragment);
            ft.commit();
            fm.popBackStack();
        }
    }

    /**
     * Starts the crop activity with guidelines once storage access is granted; the crop result
     * returns to onActivityResult. On API level R and above it needs all-files access, and if that
     * is missing it opens the settings screen for this package, so the user must tap the slot
     * again afterwards.
     */
    public void pickImage(AppCompatImageView imageView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                try {
                    CropImage.ActivityBuilder imagePromiseBuilder = CropImage.activity();
                    imagePromiseBuilder.setGuidelines(CropImageView.Guidelines.ON);
                    imagePromiseBuilder.start(activity);
                } catch (Exception e) {
                    Toast.makeText(G.getContext(), "Error Select Image", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else { //request for the permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            // Below API level R the write-storage permission is requested instead, and the image
            // directory is created before cropping starts.
            new PermissionRequester().requestPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            G.createImageDirectory();

                            try {
                                CropImage.ActivityBuilder imagePromiseBuilder = CropImage.activity();
                                imagePromiseBuilder.setGuidelines(CropImageView.Guidelines.ON);
                                imagePromiseBuilder.start(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied() {
                            CustomToast.makeError(G.getContext(), " canceled permission", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Validates the generated custom fields and collects their values into a fresh customFieldJson
     * keyed by field id. If an image upload is still running it warns first, and then it builds
     * the confirmation dialog whose callback sends the edit. It stops at the first missing
     * required field, so later fields are neither checked nor collected.
     */
    public void confirmAndSubmit() {

        // A fieldResponse with the error flag set has no usable fields, and the user is asked to
        // choose the category again.
        if (!fieldResponse.getError()) {
            try {
                // Rebuilt on every attempt, so values from an aborted earlier attempt do not leak
                // into the next one.
                customFieldJson = new JSONObject();
                for (int x = 0; x < fieldResponse.getCustomField().size(); x++) {

                    // customViews.get(x) must be the view built for field x, which holds because
                    // both builders append exactly one view per known field type, in field order.
                    FieldBazaar fieldBazaar = fieldResponse.getCustomField().get(x);
                    // -------------- Collapse Select ---------
                    if (fieldBazaar.getType().equals("S")) {
                        Spinner spinner = (Spinner) customViews.get(x);
                        // An empty spinner tag means no option was chosen; for a field whose
                        // required flag is "1" this stops submission with a warning.
                        if (spinner.getTag().toString().equals("") && fieldBazaar.getIsRequired().equals("1")) {
                            CustomToast.makeWarning(G.getContext(), "لطفا " + fieldBazaar.getTitle() + " را انتخاب کنید. ", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (!spinner.getTag().toString().equals("")) {
                                String key = "" + fieldBazaar.getId();
                                String value = spinner.getTag().toString();
                                customFieldJson.put(key, "" + value);
                                String spinnerCollapse = "spinner: " + value;
                            }
                        }
                    }

                    // -------------- Radio Label ---------
                    if (fieldBazaar.getType().equals("R")) {
                        RadioGroup radioGroup = (RadioGroup) customViews.get(x);

                        // The checked id is looked up from the options layout. The first button is
                        // checked at build time, so a field with at least one option has a checked
                        // button to read.
                        RadioButton checkedRadioButton = customOptionLayout.findViewById(radioGroup.getCheckedRadioButtonId());
                        String checkedRadioValue = "" + checkedRadioButton.getTag().toString();
                        customFieldJson.put("" + fieldBazaar.getId(), "" + checkedRadioButton.getTag().toString());
                    }

                    // -------------- Checkbox Label ---------
                    if (fieldBazaar.getType().equals("C")) {
                        // Every checked box writes under the same field id, so later boxes
                        // overwrite earlier ones: with boxes A and C checked, C's key is
                        // submitted.
                        ViewGroup checkBoxGroup = (ViewGroup) customViews.get(x);
                        for (int c = 0; c < checkBoxGroup.getChildCount(); c++) {
                            CheckBox checkBox = (CheckBox) checkBoxGroup.getChildAt(c);
                            if (checkBox.isChecked()) {
                                customFieldJson.put("" + fieldBazaar.getId(), checkBox.getTag().toString());
                            }
                            String checkBoxValue = "" + checkBox.getTag().toString();
                        }
                    }

                    // -------------- Edittext Label ---------
                    if (fieldBazaar.getType().equals("T") || fieldBazaar.getType().equals("L")) {
                        EditText editText = (EditText) customViews.get(x);
                        // An empty required text field gets an error mark, a shake and a warning,
                        // and ends the attempt.
                        if (editText.getText().toString().equals("") && fieldBazaar.getIsRequired().equals("1")) {
                            editText.setError(activity.getResources().getString(R.string.error_edt));
                            coordinatorLayout.startAnimation(shakeAnimation);
                            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا " + fieldBazaar.getTitle() + " را وارد کنید. ", Toast.LENGTH_SHORT, true).show();
                            return;
                        } else {
                            if (!editText.getText().toString().equals("")) {
                                // The value passes through EditTextWatcher.getRawValue before it
                                // is stored.
                                String valueText = EditTextWatcher.getRawValue(editText.getText().toString());
                                customFieldJson.put("" + fieldBazaar.getId(), valueText);
                            }
                            String editTextValue = "" + editText.getText().toString();
                        }
                    }

                    // -------------- price Article ---------
                    if (fieldBazaar.getType().equals("price-popup")) {
                        // The check uses the visible label, but the submitted value is the tag set
                        // from PriceDialog or from the loaded value.
                        TextView priceText = (TextView) customViews.get(x);
                        if (priceText.getText().toString().equals("") && fieldBazaar.getIsRequired().equals("1")) {
                            priceText.setError(activity.getResources().getString(R.string.error_edt));
                            coordinatorLayout.startAnimation(shakeAnimation);
                            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا " + fieldBazaar.getTitle() + " را وارد کنید.  ", Toast.LENGTH_SHORT, true).show();
                            return;
                        } else {
                            if (!priceText.getText().toString().equals("")) {
                                customFieldJson.put("" + fieldBazaar.getId(), "" + priceText.getTag().toString());
                            }
                            String kiloValue = "" + priceText.getTag();
                        }
                    }
                }

                String logJson = "" + customFieldJson;
                logJson = logJson.replace(",", "\n").replaceAll("[{}]", "");
                logJson = "" + customFieldJson;

                // Submission goes straight to confirmation only when no slot's progress bar is
                // VISIBLE.
                if (progress1.getVisibility() != View.VISIBLE &&
                        progress2.getVisibility() != View.VISIBLE &&
                        progress3.getVisibility() != View.VISIBLE &&
                        progress4.getVisibility() != View.VISIBLE &&
                        progress5.getVisibility() != View.VISIBLE &&
                        progress6.getVisibility() != View.VISIBLE &&
                        progress7.getVisibility() != View.VISIBLE &&
                        progress8.getVisibility() != View.VISIBLE) {

                    // The callback of the ConfirmDialog built below calls postEditBazaar.
                    setMyMatrialDialogClickListener ok = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int posistion) {
                            postEditBazaar();
                        }
                    };
                    ConfirmDialog dialog = new ConfirmDialog(
                            activity,
                            "آیا مطمئن هستید؟",
                            "بعد از هر بار ویرایش ، آگهی شما در وضعیت منتظر تایید قرار خواهد گرفت . در صورت اطمینان برای ویرایش آگهی ، روی تایید کلیک کنید. ",
                            ok
                    );
                } else {

                    // With uploads still running, a warning is shown first; the positive button
                    // continues to the same confirmation, the negative one just closes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                    // Both texts are given the bundled light font through FontSpanHelper.
                    builder.setTitle(FontSpanHelper.applyTypeface(FontLoader.getInstance(activity, "fonts/IRAN-Sans-Light.ttf").getTypeface(), "هشدار"));
                    builder.setMessage(FontSpanHelper.applyTypeface(FontLoader.getInstance(activity, "fonts/IRAN-Sans-Light.ttf").getTypeface(), "آپلود تصاویر مربوط به آگهی شما در حال انجام است و هنوز به اتمام نرسیده است . "));
                    builder.setIcon(R.drawable.ic_error_dialog);
                    builder.setPositiveButton("مهم نیست", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setMyMatrialDialogClickListener ok = new setMyMatrialDialogClickListener() {
                                @Override
                                public void OnClickDialog(int posistion) {
                                    postEditBazaar();
                                }
                            };
                            ConfirmDialog dialog2 = new ConfirmDialog(activity, "آیا مطمئن هستید؟", "بعد از هر بار ویرایش ، آگهی شما در وضعیت منتظر تایید قرار خواهد گرفت . در صورت اطمینان برای ویرایش آگهی ، روی تایید کلیک کنید. ", ok);
                        }
                    });
                    builder.setNegativeButton("صبر میکنم", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            } catch (JSONException exception) {
                // A JSONException while putting values only prints its trace, and no dialog is
                // built.
                exception.printStackTrace();
            }
        }else{
            // Reached when fieldResponse carries an error flag.
            CustomToast.makeError(activity, " خطا ! یک بار دیگر دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the size of the content behind imageUri in whole kilobytes, based on
     * InputStream.available() divided by 1024 with integer division: 3,500,000 bytes gives 3417.
     * Any exception, including a failed open, yields 0, which passes the size limit.
     */
    public int getFileSizeKb(Uri imageUri, Activity activity) {
        int file_size = 0;
        try (InputStream inputStream = activity.getContentResolver().openInputStream(imageUri)) {
            file_size = Integer.parseInt(String.valueOf(
                    inputStream.available() / 1024));
        } catch (Exception e) {
        }

        return file_size;
    }

    /**
     * Starts preparing the cropped image for upload: the slot's progress bar is shown at once and
     * Glide decodes the URI into a Bitmap. ImageLoadTarget then compresses and uploads it;
     * ivStatus ends up in ImageLoadTarget's thumbnailView field and is used as the slot's status
     * icon.
     */
    public void uploadSelectedImage(
            final AppCompatImageView imageView,
            Uri imageUri,
            AppCompatImageView ivStatus,
            ProgressBar progressBar,
            int currentImageIndex
    ) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(BazaarEditActivity.this)
                .asBitmap()
                .load(imageUri)
                .into(new ImageLoadTarget(this, imageUri, progressBar, imageView, ivStatus, currentImageIndex));
    }

    /**
     * Stores the map so showLocationOnMap can work, applies the night style in dark mode and
     * places the marker at the current default position, which is the ad's position if the load
     * finished first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (G.getUserHelper().getMode()) {
            googleMap.setMapStyle(mapStyle);
        }

        showLocationOnMap(defaultLatitude, defaultLongitude);
    }

    /**
     * Handles the crop result for the slot chosen in handleImageClick and the return from the
     * location settings resolution.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 203 is treated as the crop activity's result.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                // currentImageIndex, set in handleImageClick, picks which of the eight slots
                // receives the image.
                switch (currentImageIndex) {
                    case 1:

                        // The URI is kept so the options sheet can be handed the slot's current
                        // image.
                        imageUri1 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image1);

                        // The upload starts before the tag check below. The upload callback clears
                        // the tag only later, so the check still sees the old value.
                        uploadSelectedImage(
                                image1,
                                imageUri1,
                                uploadCheck1,
                                progress1,
                                currentImageIndex
                        );

                        // Any non-empty tag is queued for deletion: a slot loaded with server
                        // image "abc123" adds "abc123". A fresh upload's "" tag adds nothing, and
                        // a null tag is skipped.
                        if (image1.getTag() != null && !image1.getTag().equals("")) {
                            deletedImages.add(image1.getTag().toString());
                        }
                        break;

                    case 2:
                        imageUri2 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image2);

                        uploadSelectedImage(
                                image2,
                                imageUri2,
                                uploadCheck2,
                                progress2,
                                currentImageIndex
                        );

                        if (image2.getTag() != null && !image2.getTag().equals("")) {
                            deletedImages.add(image2.getTag().toString());
                        }
                        break;

                    case 3:
                        imageUri3 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image3);

                        uploadSelectedImage(
                                image3,
                                imageUri3,
                                uploadCheck3,
                                progress3,
                                currentImageIndex
                        );

                        if (image3.getTag() != null && !image3.getTag().equals("")) {
                            deletedImages.add(image3.getTag().toString());
                        }
                        break;

                    case 4:
                        imageUri4 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image4);

                        uploadSelectedImage(
                                image4,
                                imageUri4,
                                uploadCheck4,
                                progress4,
                                currentImageIndex
                        );

                        if (image4.getTag() != null && !image4.getTag().equals("")) {
                            deletedImages.add(image4.getTag().toString());
                        }
                        break;

                    case 5:
                        imageUri5 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image5);

                        uploadSelectedImage(
                                image5,
                                imageUri5,
                                uploadCheck5,
                                progress5,
                                currentImageIndex
                        );

                        if (image5.getTag() != null && !image5.getTag().equals("")) {
                            deletedImages.add(image5.getTag().toString());
                        }
                        break;

                    case 6:
                        imageUri6 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image6);

                        uploadSelectedImage(
                                image6,
                                imageUri6,
                                uploadCheck6,
                                progress6,
                                currentImageIndex
                        );

                        if (image6.getTag() != null && !image6.getTag().equals("")) {
                            deletedImages.add(image6.getTag().toString());
                        }
                        break;

                    case 7:
                        imageUri7 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image7);

                        uploadSelectedImage(
                                image7,
                                imageUri7,
                                uploadCheck7,
                                progress7,
                                currentImageIndex
                        );

                        if (image7.getTag() != null && !image7.getTag().equals("")) {
                            deletedImages.add(image7.getTag().toString());
                        }
                        break;

                    case 8:
                        imageUri8 = result.getUriContent();
                        Glide.with(this).asBitmap()
                                .load(result.getUriContent())
                                .into(image8);

                        uploadSelectedImage(
                                image8,
                                imageUri8,
                                uploadCheck8,
                                progress8,
                                currentImageIndex
                        );

                        if (image8.getTag() != null && !image8.getTag().equals("")) {
                            deletedImages.add(image8.getTag().toString());
                        }
                        break;
                }
            } else if (resultCode == 204) {
                // The crop error is logged only; the slot stays as it was.
                Exception error = result.getError();
                Log.e(TAG, "onActivityResult: " + error);
            }
        } else if (requestCode == 199) {
            // After the settings resolution the location is requested whatever result code came
            // back.
            requestCurrentLocation();
        }
    }

    /**
     * Back first closes an open picker. Otherwise it asks before leaving when the form holds
     * anything, and leaves directly only when title, text, location and category are all empty and
     * nothing was uploaded.
     */
    @Override
    public void onBackPressed() {

        // The location picker is checked before the category picker, so if both are added, one
        // press closes only the location picker.
        if (locationFragment != null && locationFragment.isAdded()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(locationFragment);
            ft.commit();
            fm.popBackStack();
        } else if (categoryFragment != null && categoryFragment.isAdded()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(categoryFragment);
            ft.commit();
            fm.popBackStack();
        } else {
            // The condition is true unless all four texts are empty and uploadedImages is empty;
            // since the load fills these texts, a loaded ad leads to the warning.
            if (!(titleEdit.getText().toString().equals("")
                    && textEdit.getText().toString().equals("")
                    && locationText.getText().toString().equals("")
                    && categoryText.getText().toString().equals("")
                    && !(uploadedImages.size() > 0))) {

                final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
                pDialog.setContentText("تغییرات شما ذخیره نشده است.");
                pDialog.setTitle("خارج میشوید؟");
                pDialog.setConfirmText("بله");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // A second tap within 300 ms of the last recorded click is ignored.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        sweetAlertDialog.dismissWithAnimation();
                        activity.finish();
                    }
                });

                pDialog.setCancelText("خیر");
                pDialog.showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Dispatches clicks from the statically bound views. Image slots are debounced with
     * clickDebounceMs, and the category and location actions open their pickers on top of the
     * content view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image1:
                // Each slot checks and updates the shared lastClickTime, so a tap on any slot
                // within 500 ms of the previous one is dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image1, uploadCheck1, 1, progress1, imageUri1);
                break;

            case R.id.image2:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image2, uploadCheck2, 2, progress2, imageUri2);
                break;

            case R.id.image3:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image3, uploadCheck3, 3, progress3, imageUri3);
                break;

            case R.id.image4:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image4, uploadCheck4, 4, progress4, imageUri4);
                break;

            case R.id.image5:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image5, uploadCheck5, 5, progress5, imageUri5);
                break;

            case R.id.image6:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image6, uploadCheck6, 6, progress6, imageUri6);
                break;

            case R.id.image7:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image7, uploadCheck7, 7, progress7, imageUri7);
                break;

            case R.id.image8:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDebounceMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(image8, uploadCheck8, 8, progress8, imageUri8);
                break;

            case R.id.imgBack:
                // The toolbar back image closes without the unsaved-changes prompt that
                // onBackPressed shows.
                activity.finish();
                break;

            case R.id.txtAdd:
                validateForm();
                break;

            case R.id.txtCategory:

                // Choosing a category wipes the current custom fields and marks the category as
                // not yet chosen until the new field definitions load. A fixed label is shown in
                // the meantime, and the subcategory id is stored as the tag.
                OnSelectItemCategoryBaazar categoryListener = new OnSelectItemCategoryBaazar() {
                    @Override
                    public void onSelectCategory(String nameCat, final String nameSubCat, final int idSubCat, int idChild) {
                        categoryText.setText("انتخاب دسته بندی");
                        categoryText.setTag(idSubCat);
                        customOptionCard.setVisibility(View.GONE);
                        customOptionLayout.removeAllViews();
                        customViews.clear();
                        categorySelected = false;
                        // customFieldJson is dropped so stale values from the old category cannot
                        // be sent.
                        customFieldJson = null;
                        emailEdit.clearFocus();
                        phoneEdit.clearFocus();
                        textEdit.clearFocus();
                        titleEdit.clearFocus();
                        // The category name goes in as idCategory and the child id as the fourth
                        // argument's partner, so buildCategoryParams sends the name as Category
                        // and the child id as ParentSubcategory when positive.
                        loadCustomFieldOptions(nameCat, idSubCat, idChild, nameSubCat);
                    }
                };

                final FragmentManager fm = activity.getSupportFragmentManager();
                categoryFragment = new CategoryPickerSheet();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The picker is added over the whole content view and put on the back stack, which
                // onBackPressed and closeCategoryFragment pop.
                ft.add(android.R.id.content, categoryFragment);
                ft.addToBackStack(TAG);
                ft.commit();

                // commit() is asynchronous, so the data and listener are handed to the fragment
                // object before it is attached.
                categoryFragment.setupForEdit(categories, categoryListener, this);
                break;

            case R.id.txtLocation:

                // A picked location sets the visible name, the id tag and citySelected. nameProv
                // becomes locationType, and only "city" makes buildSubmitParams send City instead
                // of State.
                OnSelectItemLocationBaazar listenerLocation = new OnSelectItemLocationBaazar() {
                    @Override
                    public void onSelectLocation(String nameProv, String nameState, int id) {
                        locationText.setText(nameState);
                        locationText.setTag(id);
                        citySelected = true;
                        locationType = nameProv;
                    }
                };

                final FragmentManager fm2 = activity.getSupportFragmentManager();
                locationFragment = new LocationPickerDialog();
                final FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft2.add(android.R.id.content, locationFragment);
                ft2.addToBackStack(TAG);
                ft2.commit();

                locationFragment.setDataForEdit(locations, listenerLocation, this);
                break;

            case R.id.txtMyLocation:
                // Three separate checks follow: GPS on and present requests the location, no GPS
                // provider shows a toast, and GPS present but off starts the settings check.
                final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGpsAvailable(activity)) {
                    requestCurrentLocation();
                }

                if (!isGpsAvailable(activity)) {
                    Toast.makeText(G.getContext(), "Gps not Supported", Toast.LENGTH_SHORT).show();
                }

                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGpsAvailable(activity)) {
                    Log.e("TAG", "Gps already enabled");
                    checkLocationSettings();
                }
                break;
        }
    }

    /**
     * Inflates the shared ad layout and relabels it for editing, binds views and listeners, and
     * starts the map and the ad load. The content stays invisible until the load response arrives.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bazaar);
        G.setActivity(activity);

        // Must run before anything below touches a view field.
        bindViews();

        toolbarTitle.setText("ویرایش آگهی");
        addText.setText("ویرایش آگهی");

        locationText.setOnClickListener(this);
        categoryText.setOnClickListener(this);
        addText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        myLocationText.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        image6.setOnClickListener(this);
        image7.setOnClickListener(this);
        image8.setOnClickListener(this);
        // Unchecking hides both the map and the my-location action; the box's state also decides
        // at submit time whether coordinates are sent.
        showMapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mapLayout.setVisibility(View.VISIBLE);
                    myLocationText.setVisibility(View.VISIBLE);
                } else {
                    mapLayout.setVisibility(View.GONE);
                    myLocationText.setVisibility(View.GONE);
                }
            }
        });

        // The map fragment comes from the layout; getMapAsync later calls onMapReady on this
        // activity.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        final ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nestedScrollViewFragmentActiv);

        // A transparent view over the map keeps the scroll view from stealing touches, so the map
        // can be dragged inside the scrolling form.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    // On down and move the parent is told not to intercept, and false lets the
                    // event continue to the map below.
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    // Lifting the finger hands interception back to the scroll view and consumes
                    // the event.
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });

        // Hidden here and made visible by the load callback, so a half-filled form is not shown.
        coordinatorLayout.setVisibility(View.INVISIBLE);
        loadBazaar();

        // In dark mode labels turn white, cards dark grey, and the night map style is loaded for
        // onMapReady.
        if (G.getUserHelper().getMode()) {
            myLocationText.setHintTextColor(ContextCompat.getColor(activity, R.color.white));
            categoryText.setHintTextColor(ContextCompat.getColor(activity, R.color.textLightSecondary));
            locationText.setHintTextColor(ContextCompat.getColor(activity, R.color.textLightSecondary));
            locationText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            categoryText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            addImageLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            addImageDescLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            titleLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            textLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            emailLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            phoneLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            mapLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            showMapCheckBox.setTextColor(ContextCompat.getColor(activity, R.color.white));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            addImageCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            defaultImageCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            mapCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            locationCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            categoryCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            customOptionCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            mapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night);
        }
    }
    /**
     * Cancels the load, submit and custom-field requests, which share TAG. Their error callbacks
     * then see a cancellation, which the load callbacks ignore. Image uploads use another tag and
     * keep running, which is why their success handler checks isDestroyed.
     */
    @Override
    protected void onDestroy() {
        AndroidNetworking.cancel(TAG);

        super.onDestroy();
    }

    /**
     * Replaces the marker with one at the reported fix and zooms to level 10, like
     * showLocationOnMap but without re-registering the map listeners. It does nothing before the
     * map is ready or for a null location.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (location != null && googleMap != null) {
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

            if (mapMarker != null) {
                mapMarker.remove(); // Remove existing marker
            }

            mapMarker = googleMap.addMarker(new MarkerOptions()
                    .position(pos)
                    .draggable(true)
                    .title("آدرس آگهی شما"));
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, 10f);
            googleMap.animateCamera(update);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Passes permission results to PermissionRequester so its callbacks run. A grant for request
     * code 101 also redraws the marker at the default position.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);

        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showLocationOnMap(defaultLatitude, defaultLongitude);
            }
        }
    }

    /**
     * Handles the custom-field response after a new category is picked. It marks the category as
     * chosen, stores the new field list in the activity's fieldResponse, and appends one input
     * view per field to the emptied customOptionLayout and customViews. Unlike the load path, it
     * pre-selects no option and fills in no stored value, and it does not refresh the location or
     * category lists.
     */
    static class FormFieldsResponseListener implements StringRequestListener {
        final BazaarEditActivity activity;
        final String categoryName;
        /**
         * optionsUrl holds the category value that was sent as Category; together with categoryId,
         * selectedIndex and categoryName it reproduces the original loadCustomFieldOptions call on
         * retry.
         */
        final int categoryId;    final String optionsUrl;
        final int selectedIndex;

        /**
         * For example loadCustomFieldOptions("12", 40, 0, "Cars") creates this listener with
         * categoryName "Cars", categoryId 40, optionsUrl "12" and selectedIndex 0.
         */
        FormFieldsResponseListener(BazaarEditActivity activity, String categoryName, int categoryId, String optionsUrl, int selectedIndex) {
            this.activity = activity;
            this.categoryName = categoryName;
            this.categoryId = categoryId;
            this.optionsUrl = optionsUrl;
            this.selectedIndex = selectedIndex;
        }

        /**
         * Mirrors the load error handling: a server code, a connection error and other errors each
         * get a retry that repeats the same request, and a cancellation is ignored.
         */
        @Override
        public void onError(ANError anError) {
            this.activity.loadingDialog.dismissWithAnimation();
            String tag = BazaarEditActivity.TAG;
            String str = "onError: " + anError.getResponse();
            if (anError.getErrorCode() != 0) {
                G.showRetryDialog(this.activity.activity, "\u062e\u0637\u0627 \u062f\u0631 \u0633\u0631\u0648\u0631( \u062e\u0637\u0627 " + anError.getErrorCode() + ")", true, new ServerErrorRetryAction(this));
            } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                G.showRetryDialog(this.activity.activity, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", false, new ConnectionErrorRetryAction(this));
            } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
                G.showRetryDialog(this.activity.activity, "\u062e\u0637\u0627\u06cc \u063a\u06cc\u0631 \u0645\u0646\u062a\u0638\u0631\u0647 \u0631\u062e \u062f\u0627\u062f", false, new UnexpectedErrorRetryAction(this));
            }
        }


        /**
         * Rebuilds the custom section for the new category. customViews was cleared before the
         * request, so the views appended here line up with the new fieldResponse indices.
         */
        @Override
        public void onResponse(String response) {
            String tag = BazaarEditActivity.TAG;
            String str = "onResponse: " + response;
            this.activity.loadingDialog.dismissWithAnimation();
            try {
                // Overwriting fieldResponse here is what makes confirmAndSubmit check the new
                // category's fields instead of the old ones.
                this.activity.fieldResponse = G.getGson().fromJson(response, BazaarFieldsResponse.class);
                if (!this.activity.fieldResponse.getError()) {
                    BazaarEditActivity bazaarEditActivity = this.activity;
                    // The category counts as chosen only once its fields arrived; the picked name
                    // is shown and the subcategory id becomes the tag sent as Category.
                    bazaarEditActivity.categorySelected = true;
                    bazaarEditActivity.categoryText.setText(this.categoryName);
                    this.activity.categoryText.setTag(Integer.valueOf(this.categoryId));
                    this.activity.selectedPrice = "";
                    // The card is hidden when the new category has no custom fields.
                    if (this.activity.fieldResponse.getCustomField().size() == 0) {
                        BazaarEditActivity bazaarEditActivity2 = this.activity;
                        bazaarEditActivity2.customOptionCard.setVisibility(View.GONE);
                    } else {
                        BazaarEditActivity bazaarEditActivity3 = this.activity;
                        bazaarEditActivity3.customOptionCard.setVisibility(View.VISIBLE);
                    }
                    // Each field gets a title label, then at most one input view, following the
                    // same type rules as the load builder.
                    for (int i = 0; i < this.activity.fieldResponse.getCustomField().size(); i++) {
                        final FieldBazaar fieldBazaar = this.activity.fieldResponse.getCustomField().get(i);
                        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        p.rightMargin = 8;
                        p.leftMargin = 8;
                        p.bottomMargin = 4;
                        p.topMargin = 4;
                        TextView textView = new MyTextViewBold(this.activity.activity);
                        textView.setTextSize(16.0f);
                        textView.setPadding(0, 4, 0, 0);
                        textView.setGravity(5);
                        if (G.getUserHelper().getMode()) {
                            BazaarEditActivity bazaarEditActivity4 = this.activity;
                            textView.setTextColor(ContextCompat.getColor(bazaarEditActivity4.activity, R.color.white));
                        } else {
                            textView.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
                        }
                        textView.setText(fieldBazaar.getTitle());
                        this.activity.customOptionLayout.addView(textView, p);

                        // The price view starts empty with no tag; PricePopupOpenListener fills
                        // both from the dialog.
                        if (fieldBazaar.getType().equals("price-popup")) {

                            p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            p.topMargin = 4;
                            p.bottomMargin = 8;
                            p.rightMargin = 8;
                            p.leftMargin = 8;
                            TextView price_edit = new TextView(this.activity.activity);
                            price_edit.setBackground(this.activity.getResources().getDrawable(R.drawable.rounded_edittext));
                            price_edit.setMinHeight(60);
                            price_edit.setPadding(18, 18, 18, 18);
                            price_edit.setTextSize(18);
                            price_edit.setHint("\u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");

                            price_edit.setSingleLine();
                            price_edit.setTextColor(activity.getResources().getColor(R.color.primary_text));
                            price_edit.setMaxLines(1);
                            // The listener keeps a reference to this view so the dialog's choice
                            // can be written back into it.
                            price_edit.setOnClickListener(new PricePopupOpenListener(this, price_edit));
                            activity.customViews.add(price_edit);
                            this.activity.customOptionLayout.addView(price_edit, p);

                        }

                        // Options are listed in order with no pre-selection; OptionSpinnerListener
                        // maps a position back to options.get(position - 1).
                        if (fieldBazaar.getType().equals("S")) {
                            p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            p.topMargin = 4;
                            p.bottomMargin = 8;
                            List<OptionBazaar> options = fieldBazaar.getOptions();
                            ArrayList<String> item = new ArrayList();
                            for (int k = 0; k < options.size(); k++) {
                                item.add(options.get(k).getOptionValue());
                            }
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this.activity.activity, R.layout.spiner_row, item);
                            Spinner spinner = new Spinner(this.activity.activity);
                            spinnerAdapter.setDropDownViewResource(17367049);
                            spinner.setPrompt("Select your favorite Planet!");
                            activity.customViews.add(spinner);
                            spinner.setAdapter(spinnerAdapter);
                            spinnerAdapter.setDropDownViewResource(17367049);
                            spinner.setAdapter(new CustomSpinnerAdapter(spinnerAdapter, R.layout.spiner_row, this.activity.activity));
                            spinner.setPadding(0, 4, 0, 0);
                            // Starts on position 0 with an empty tag, so a required spinner counts
                            // as unanswered until the user picks something.
                            spinner.setSelection(0, false);
                            spinner.setTag("");

                            spinner.setOnItemSelectedListener(new OptionSpinnerListener(this, options, spinner));
                            this.activity.customOptionLayout.addView(spinner, p);
                        }
                        // Radio buttons are added to the group before being checked, so the group
                        // assigns their ids; the first option starts checked.
                        if (fieldBazaar.getType().equals("R")) {
                            p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            p.topMargin = 4;
                            p.bottomMargin = 8;
                            final List<OptionBazaar> options2 = fieldBazaar.getOptions();
                            RadioGroup radioGroup = new RadioGroup(this.activity.activity);
                            activity.customViews.add(radioGroup);

                            for (int k2 = 0; k2 < options2.size(); k2++) {
                                RadioButton radioButton = new RadioButton(this.activity.activity);
                                radioGroup.addView(radioButton, p);

                                if (k2 == 0) {
                                    radioButton.setChecked(true);
                                }
                                radioButton.setLayoutParams(p);
                                radioButton.setGravity(5);
                                radioButton.setPadding(0, 4, 0, 0);
                                radioButton.setTag(options2.get(k2).getOptionKey());
                                radioButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                radioButton.setText(options2.get(k2).getOptionValue());
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        group.findViewById(checkedId).getTag().toString();
                                    }
                                });
                            }

                            this.activity.customOptionLayout.addView(radioGroup, p);
                        }
                        // Every remaining option becomes a box tagged with its key; the vertical
                        // group is the one view this field adds to customViews.
                        if (fieldBazaar.getType().equals("C")) {
                            List<OptionBazaar> options3 = fieldBazaar.getOptions();
                            LinearLayout checkBoxGroup = new LinearLayout(this.activity.activity);
                            checkBoxGroup.setOrientation(LinearLayout.VERTICAL);
                            activity.customViews.add(checkBoxGroup);
                            for (int k3 = 0; k3 < options3.size(); k3++) {
                                // Any option whose value equals one fixed label, ignoring case,
                                // gets no box.
                                if (!options3.get(k3).getOptionValue().equalsIgnoreCase("\u0646\u0647")) {
                                    CheckBox checkBox = new CheckBox(this.activity.activity);
                                    checkBox.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    checkBox.setTag(options3.get(k3).getOptionKey());
                                    p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    p.topMargin = 8;
                                    p.bottomMargin = 16;
                                    checkBox.setPadding(0, 4, 0, 0);
                                    checkBox.setTag(options3.get(k3).getOptionKey());
                                    String optionValue = options3.get(k3).getOptionValue();
                                    checkBox.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            view.getTag().toString();
                                        }
                                    });
                                    checkBox.setText(optionValue);
                                    checkBoxGroup.addView(checkBox, p);
                                }
                            }
                            this.activity.customOptionLayout.addView(checkBoxGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        }
                        // Same single-line input as the load path: "L" takes text and "T" numbers,
                        // starting empty.
                        if (fieldBazaar.getType().equals("T") || fieldBazaar.getType().equals("L")) {
                            p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            p.topMargin = 4;
                            p.bottomMargin = 8;
                            p.rightMargin = 8;
                            p.leftMargin = 8;
                            EditText editText = new EditText(this.activity.activity);
                            editText.setBackground(this.activity.getResources().getDrawable(R.drawable.rounded_edittext));
                            editText.setMinHeight(60);
                            editText.setPadding(18, 18, 18, 18);
                            editText.setTextSize(12);
                            editText.setHint("\u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                            editText.addTextChangedListener(new EditTextWatcher(editText));
                            if (fieldBazaar.getType().equals("L")) {
                                editText.setInputType(1);
                            } else {
                                editText.setInputType(2);
                            }
                            editText.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
                            editText.setSingleLine();
                            editText.setMaxLines(1);
                            this.activity.customViews.add(editText);
                            this.activity.customOptionLayout.addView(editText, p);
                        }
                    }
                }
            } catch (Exception e) {
                // A parsing or building failure shows the exception message; views built before it
                // remain.
                e.printStackTrace();
                CustomToast.makeError(this.activity.activity, "Json error: " + e.getMessage(), 1).show();
            }
        }

        /**
         * Retry for a connection failure: repeats loadCustomFieldOptions with the stored arguments
         * in their original order.
         */
        static class ConnectionErrorRetryAction implements G.RetryCallback {
            final FormFieldsResponseListener responseListener;

            ConnectionErrorRetryAction(FormFieldsResponseListener responseListener) {
                this.responseListener = responseListener;
            }

            @Override
            public void onRetry() {
                FormFieldsResponseListener listener = this.responseListener;
                listener.activity.loadCustomFieldOptions(listener.optionsUrl, this.responseListener.categoryId, this.responseListener.selectedIndex, this.responseListener.categoryName);
            }
        }

        /**
         * Stores the chosen option's key as the spinner tag, which confirmAndSubmit submits.
         * Position 0 is not an option: position 3 selects options.get(2).
         */
        static class OptionSpinnerListener implements AdapterView.OnItemSelectedListener {
            final FormFieldsResponseListener responseListener;
            final List options;
            final Spinner spinner;

            OptionSpinnerListener(FormFieldsResponseListener responseListener, List options, Spinner spinner) {
                this.responseListener = responseListener;
                this.options = options;
                this.spinner = spinner;
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // When the first visible row's text equals the fixed label, nothing is stored and
                // the tag stays empty.
                if (!((TextView) adapterView.getChildAt(0)).getText().equals("\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f")) {
                    ((OptionBazaar) this.options.get(pos - 1)).setSelected(Boolean.valueOf(true));
                    this.spinner.setTag(((OptionBazaar) this.options.get(pos - 1)).getOptionKey());
                    ((TextView) adapterView.getChildAt(0)).setTextColor(this.responseListener.activity.getResources().getColor(R.color.primary_text));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }

        /**
         * Opens PriceDialog for one generated price view, after clearing focus from the main text
         * inputs. The dialog receives the activity's current selectedPrice.
         */
        static class PricePopupOpenListener implements View.OnClickListener {
            final FormFieldsResponseListener responseListener;
            final TextView priceView;

            PricePopupOpenListener(FormFieldsResponseListener responseListener, TextView priceView) {
                this.responseListener = responseListener;
                this.priceView = priceView;
            }

            @Override
            public void onClick(View view) {
                responseListener.activity.titleEdit.clearFocus();
                responseListener.activity.phoneEdit.clearFocus();
                responseListener.activity.textEdit.clearFocus();
                responseListener.activity.emailEdit.clearFocus();
                PricePopupClickListener clickListener = new PricePopupClickListener(this);
                // The dialog starts from the activity's selectedPrice, which the response handler
                // reset to "" for the new category.
                Dialog dialog = new PriceDialog(this.responseListener.activity.activity, clickListener, this.responseListener.activity.selectedPrice);
                dialog.show();
                dialog.setCancelable(false);
            }

            /**
             * Writes the dialog's choice back: the label becomes the view text, the key becomes
             * both the view tag and the activity's selectedPrice, and any error mark is cleared.
             */
            static class PricePopupClickListener implements OnClickDialogPricePopup {
                final PricePopupOpenListener openListener;

                PricePopupClickListener(PricePopupOpenListener openListener) {
                    this.openListener = openListener;
                }

                @Override
                public void onClick(String option_label, String option_key) {
                    this.openListener.priceView.setText(option_label);
                    this.openListener.priceView.setTag(option_key);
                    this.openListener.responseListener.activity.selectedPrice = option_key;
                    this.openListener.priceView.setError(null);
                }
            }
        }

        /**
         * Retry for a server error code: repeats the same custom-field request.
         */
        static class ServerErrorRetryAction implements G.RetryCallback {
            final FormFieldsResponseListener responseListener;

            ServerErrorRetryAction(FormFieldsResponseListener responseListener) {
                this.responseListener = responseListener;
            }

            @Override
            public void onRetry() {
                FormFieldsResponseListener listener = this.responseListener;
                listener.activity.loadCustomFieldOptions(listener.optionsUrl, this.responseListener.categoryId, this.responseListener.selectedIndex, this.responseListener.categoryName);
            }
        }

        /**
         * Retry for any other non-cancel error: repeats the same custom-field request.
         */
        static class UnexpectedErrorRetryAction implements G.RetryCallback {
            final FormFieldsResponseListener responseListener;

            UnexpectedErrorRetryAction(FormFieldsResponseListener responseListener) {
                this.responseListener = responseListener;
            }

            @Override
            public void onRetry() {
                FormFieldsResponseListener listener = this.responseListener;
                listener.activity.loadCustomFieldOptions(listener.optionsUrl, this.responseListener.categoryId, this.responseListener.selectedIndex, this.responseListener.categoryName);
            }
        }
    }

    /**
     * Receives the decoded bitmap of a cropped image and moves compression and the size check off
     * the calling thread, then hands the file to uploadImage. It keeps the slot's views and index
     * so the later steps update the right slot.
     */
    static class ImageLoadTarget extends CustomTarget<Bitmap> {
        final BazaarEditActivity activity;
        final int imageIndex;
        final ProgressBar progressBar;
        /**
         * As uploadSelectedImage fills it, this holds the slot's status icon, which uploadImage
         * receives as its uploadState argument.
         */
        final AppCompatImageView thumbnailView;
        final Uri uri;
        final AppCompatImageView imageView;

        ImageLoadTarget(BazaarEditActivity activity, Uri uri, ProgressBar progressBar,
                                           AppCompatImageView imageView, AppCompatImageView thumbnailView, int imageIndex) {
            this.activity = activity;
            this.uri = uri;
            this.progressBar = progressBar;
            this.imageView = imageView;
            this.thumbnailView = thumbnailView;
            this.imageIndex = imageIndex;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // Compression and file writing run on a new thread; UI changes come back through
            // posted runnables.
            new Thread(new CompressImageRunnable(this, resource)).start();
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }

        /**
         * Runs on the worker thread. It rejects sources over the size limit, writes the bitmap as
         * a JPEG at quality 90 to temp.jpg in the image directory, and posts the upload start.
         */
        static class CompressImageRunnable implements Runnable {
            final Bitmap bitmap;
            final ImageLoadTarget imageLoadTarget;

            CompressImageRunnable(ImageLoadTarget imageLoadTarget, Bitmap bitmap) {
                this.imageLoadTarget = imageLoadTarget;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // The size is measured on the original URI, not on the compressed output.
                int sizeImage = this.imageLoadTarget.activity.getFileSizeKb(this.imageLoadTarget.uri, this.imageLoadTarget.activity);
                String tag = BazaarEditActivity.TAG;
                String str = "sizeImage: " + sizeImage;
                // 3072 KB is 3 × 1024, so a 3.5 MB source (about 3417 KB) is rejected before any
                // file is written.
                if (sizeImage > 3072) {
                    G.getHandler().post(new ImageSizeWarningRunnable(this));
                    return;
                }
                // The directory is created if needed, and an older temp.jpg is removed before
                // writing.
                G.imageDir.mkdirs();
                File file = new File(G.imageDir.toString(), "temp.jpg");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    OutputStream fOut = new FileOutputStream(file);
                    // Quality 90 re-encodes the decoded bitmap, so the uploaded file can differ in
                    // size from the source.
                    this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write starts no upload; the slot's spinner is hidden.
                    G.getHandler().post(() -> this.imageLoadTarget.progressBar.setVisibility(View.GONE));
                    return;
                }
                long length = file.length() / 1024;
                String tag2 = BazaarEditActivity.TAG;
                String str2 = "file size: " + length;
                // The upload itself starts from the posted runnable, not from this worker thread.
                G.getHandler().post(new UploadProgressRunnable(this, file));
            }

            /**
             * Shown for an oversized source: the slot's progress bar is hidden, a toast and a
             * message dialog explain the limit, and the slot image shows the add icon again.
             */
            static class ImageSizeWarningRunnable implements Runnable {
                final CompressImageRunnable compressRunnable;

                ImageSizeWarningRunnable(CompressImageRunnable compressRunnable) {
                    this.compressRunnable = compressRunnable;
                }

                @Override
                public void run() {
                    this.compressRunnable.imageLoadTarget.progressBar.setVisibility(View.GONE);
                    CustomToast.makeError(G.getContext(), " \u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062d\u062c\u0645 \u0639\u06a9\u0633 \u0628\u06cc\u0634 \u0627\u0632 3 \u0645\u06af\u0627\u0628\u0627\u06cc\u062a \u0627\u0633\u062a ", 0).show();
                    G.showMessageDialog(this.compressRunnable.imageLoadTarget.activity, "\u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u062d\u062c\u0645 \u0639\u06a9\u0633", "\u062d\u062c\u0645 \u0639\u06a9\u0633 \u0628\u0627\u06cc\u062f \u06a9\u0645\u062a\u0631 \u0627\u0632 3 \u0645\u06af\u0627\u0628\u0627\u06cc\u062a \u0628\u0627\u0634\u062f");
                    ImageLoadTarget loadTarget = this.compressRunnable.imageLoadTarget;
                    // Only the drawable is reset; the slot's tag and the deletion already queued
                    // in onActivityResult are left as they were.
                    loadTarget.imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                }
            }

            /**
             * Creates a new non-cancellable progress dialog in the activity's progressDialog field
             * and starts the upload. uploadImage's progress listener writes to whatever dialog
             * that field holds, so a second upload takes over the field from the first.
             */
            static class UploadProgressRunnable implements Runnable {
                final CompressImageRunnable compressRunnable;
                final File imageFile;

                UploadProgressRunnable(CompressImageRunnable compressRunnable, File imageFile) {
                    this.compressRunnable = compressRunnable;
                    this.imageFile = imageFile;
                }

                @Override
                public void run() {
                    this.compressRunnable.imageLoadTarget.activity.progressDialog = new ProgressDialog(this.compressRunnable.imageLoadTarget.activity);
                    this.compressRunnable.imageLoadTarget.activity.progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647 \u0633\u0627\u0632\u06cc \u0628\u0631\u0627\u06cc \u0622\u067e\u0644\u0648\u062f...");
                    this.compressRunnable.imageLoadTarget.activity.progressDialog.setCancelable(false);
                    // The cancel button cancels every request tagged "IdImageUpload"; the upload's
                    // error handler then resets the slot to empty.
                    this.compressRunnable.imageLoadTarget.activity.progressDialog.setButton(-2, "\u0644\u063a\u0648 \u0622\u067e\u0644\u0648\u062f", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AndroidNetworking.cancel("IdImageUpload");
                        }
                    });
                    // This button only closes the dialog; the upload continues and the slot's
                    // progress bar keeps blocking changes to the slot.
                    this.compressRunnable.imageLoadTarget.activity.progressDialog.setButton(-1, "\u0622\u067e\u0644\u0648\u062f \u062f\u0631 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    this.compressRunnable.imageLoadTarget.activity.progressDialog.show();
                    // The bar is shown again in case the size check or an earlier step had hidden
                    // it.
                    this.compressRunnable.imageLoadTarget.progressBar.setVisibility(View.VISIBLE);
                    BazaarEditActivity activity = this.compressRunnable.imageLoadTarget.activity;
                    File imageFile = this.imageFile;
                    ImageLoadTarget loadTarget = this.compressRunnable.imageLoadTarget;
                    // The slot index passed here is the one uploadImage later uses as the
                    // uploadedImages key.
                    activity.uploadImage(imageFile, loadTarget.imageView, loadTarget.thumbnailView, loadTarget.progressBar, loadTarget.imageIndex);
                }
            }
        }
    }
}
