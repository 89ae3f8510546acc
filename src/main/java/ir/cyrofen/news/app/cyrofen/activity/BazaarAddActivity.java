/*
 * Runs a form that collects a classified post and sends it to a server: title, description, phone,
 * a location and a category picked from lists, up to eight cropped images, and an optional map
 * position. Picking a category clears the form-specific fields and requests them again for the new
 * category. Images go through the crop screen, and then each one uploads on its own. The server
 * image name is stored under its slot number 1 to 8. Submitting runs validateForm, then
 * collectCustomOptions, then a confirm dialog, then submitPost, which reads buildPostParams, so
 * the shared fields (marker, tags on the pickers' text views, customOptions, uploadedImageUrls)
 * must be set by then. selectedSlot is written when an image slot is tapped and read when the crop
 * result returns.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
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

import app.bottomsheet.CategoryPickerSheet;
import app.bottomsheet.ImageOptionsSheet;
import app.bottomsheet.LocationPickerDialog;
import app.network.response.BazaarFieldsResponse;
import app.network.response.BazaarResponse;
import app.network.response.UploadStatusResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.custom.ConfirmDialog;
import ir.cyrofen.news.app.cyrofen.custom.EditTextWatcher;
import ir.cyrofen.news.app.cyrofen.helper.LocationFinder;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemCategoryBaazar;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemLocationBaazar;
import ir.cyrofen.news.app.cyrofen.interfaces.setMyMatrialDialogClickListener;
import ir.cyrofen.news.app.cyrofen.model.User;
import ir.cyrofen.news.app.cyrofen.model.customField.FieldBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.toast.CustomToast;
import ir.cyrofen.news.app.cyrofen.app.G;
/**
 * The activity is its own click listener for every tappable view and its own map-ready callback.
 * onLocationChanged moves the single marker to a new fix.
 */
public class BazaarAddActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, LocationListener {
    static final String TAG = BazaarAddActivity.class.getSimpleName();
    /**
     * Anonymous listeners below use this alias, because inside them `this` is the listener and not
     * the activity.
     */
    final AppCompatActivity activity = this;
    /**
     * One timestamp is shared by the 500 ms debounce on image taps and the 300 ms debounce on the
     * exit confirmation. A tap on any slot therefore also blocks a tap on another slot within that
     * window.
     */
    private long lastClickTime = 0L;

    /**
     * The two picker fragments are kept so that onBackPressed and the close methods can remove
     * them and pop their back-stack entries.
     */
    private LocationPickerDialog locationFragment;
    private CategoryPickerSheet categoryFragment;

    private Animation shakeAnimation;

    /**
     * Slot n's cropped image is kept in imageUriN. onActivityResult sets it and handleImageClick
     * passes it to the options sheet for that slot.
     */
    private Uri imageUri1, imageUri2, imageUri3, imageUri4, imageUri5, imageUri6, imageUri7, imageUri8;
    /**
     * These two values give the starting marker position, used by onMapReady and again after a
     * granted permission with request code 101.
     */
    private double defaultLatitude = 30.810800367105934;
    private double defaultLongitude = 56.565929017961025;
    /**
     * Holds the 1-based slot (1 to 8) whose crop result is awaited. It starts at 0, which no case
     * in onActivityResult matches, so a crop result arriving before any tap changes nothing.
     */
    private int selectedSlot = 0;
    /**
     * Maps custom field ids to chosen values. collectCustomOptions rebuilds it, a new category
     * choice sets it to null, and buildPostParams sends it only when it has at least one key.
     */
    private JSONObject                   customOptions;
    private GoogleMap            googleMap;
    /**
     * The map marker is used when posting, and the code removes the old one before adding another.
     * Its position is sent only while the show-map checkbox is checked.
     */
    private Marker                       marker;
    /**
     * Built lazily by requestLocationSettings on first use and reused after that.
     */
    private GoogleApiClient               googleApiClient;
    /**
     * Loaded in onCreate only in night mode and applied in onMapReady under the same test, so it
     * is never applied while null.
     */
    private MapStyleOptions              nightMapStyle;
    LinearLayout               customOptionLayout;
    CardView                   customOptionCard;
    EditText                             titleEdit;
    EditText                             descriptionEdit;
    private TextView addText;
    private AppCompatImageView backImage;
    TextView             categoryText;
    private TextView             locationText;
    private TextView myLocationText;
    private AppCompatImageView uploadImage1;
    private AppCompatImageView uploadImage2;
    private AppCompatImageView uploadImage3;
    private AppCompatImageView uploadImage4;
    private AppCompatImageView uploadImage5;
    private AppCompatImageView uploadImage6;
    private AppCompatImageView uploadImage7;
    private AppCompatImageView uploadImage8;
    private AppCompatImageView checkUploadImage1;
    private AppCompatImageView checkUploadImage2;
    private AppCompatImageView checkUploadImage3;
    private AppCompatImageView checkUploadImage4;
    private AppCompatImageView checkUploadImage6;
    private AppCompatImageView checkUploadImage7;
    private AppCompatImageView checkUploadImage5;
    private AppCompatImageView checkUploadImage8;
    EditText                             phoneEdit;
    /**
     * Holds the highest upload percentage shown so far. It is reset at the start of every upload,
     * so the dialog message only counts upward within one upload.
     */
    private int                          uploadPercent;
    private ProgressBar                  uploadProgress1, uploadProgress2, uploadProgress3, uploadProgress4, uploadProgress5, uploadProgress6, uploadProgress7, uploadProgress8;
    private CoordinatorLayout    coordinatorLayout;
    private CheckBox             showMapCheck;
    private RelativeLayout       mapLayout;
    /**
     * validateForm refuses to go on while this is false. The category callback in onClick sets it
     * back to false before it requests the new fields.
     */
    boolean categorySelected;
    /**
     * collectCustomOptions reads this. Its field list is matched by index against customViews, so
     * both must describe the same category.
     */
    BazaarFieldsResponse    customFields;
    /**
     * Set by the location picker callback. A value of "city" sends the location tag as "city", and
     * any other value sends it as "state".
     */
    private String               locationType;
    ProgressDialog               progressDialog;
    /**
     * One field is shared by submitPost and loadCustomFields. Each call replaces it with a new
     * dialog, and the response callbacks dismiss whichever one is current.
     */
    SweetAlertDialog             loadingDialog;
    private List<CategoriesBazaar>       categories;
    private List<LocationBaazar>         locations;
    private boolean                      locationSelected;
    String pendingSelection                                        = "";
    /**
     * customViews.get(i) must be the input view built for the i-th custom field, and its class
     * must match that field's type, because collectCustomOptions casts it by type.
     */
    List<View> customViews                                   = new ArrayList<>();
    /**
     * Maps a slot number (1 to 8) to the image name returned by the upload. A successful upload
     * adds an entry, a cancelled upload removes it, and buildPostParams reads keys 1 through 8.
     */
    public HashMap<Integer ,String> uploadedImageUrls = new HashMap<>();
    private CardView mapCard,locationCard,categoryCard,addImageCard,defaultImageCard;
    private TextView   addImageLabel,descAddImageLabel,titleLabel,textLabel,emailLabel,telLabel,
            mapLabel;

    private long clickDelayMs = 500;
    /**
     * A slot whose image view has a tag other than null or "0" already has content. For such a
     * slot, the options sheet opens only while no upload is running, with a warning while one is.
     * An empty slot goes to the image picker. If the progress bar is INVISIBLE, neither branch
     * runs and the tap does nothing.
     */
    private void handleImageClick(AppCompatImageView imageView, AppCompatImageView checkImage, int number, ProgressBar progressBar, Uri imageUri) {
        // Recorded before the crop screen opens so onActivityResult knows which slot's views to
        // fill.
        selectedSlot = number;
        if (imageView.getTag() != null && !imageView.getTag().equals("0")) {
            if (progressBar.getVisibility() == View.GONE) {
                // The sheet gets a zero-based index, so slot 1 is passed as 0.
                ImageOptionsSheet imageOptionsSheet = new ImageOptionsSheet(this, imageView, checkImage, number - 1, progressBar, imageUri);
                imageOptionsSheet.show(getSupportFragmentManager(), imageOptionsSheet.getTag());
            } else if (progressBar.getVisibility() == View.VISIBLE) {
                CustomToast.makeWarning(G.getContext(), "برای حذف و تغییر عکس لطفا تا زمان پایان آپلود تصویر صبر کنید.", Toast.LENGTH_SHORT).show();
            }
        } else {
            pickImage(imageView);
        }
    }


    /**
     * Checks run in a fixed order and only the first failure is reported: all three texts empty,
     * title under 3 characters, description under 10, then phone, location and category. Only when
     * everything passes does control go on to collectCustomOptions. The description check shows no
     * shake animation, unlike the others.
     */
    private void validateForm() {
        String phoneText = phoneEdit.getText().toString();
        String descriptionText = descriptionEdit.getText().toString();
        String titleText = titleEdit.getText().toString();
        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

        // This branch catches only the case where title, description and phone are all empty. Any
        // partly filled form falls through to the checks on each field.
        if (titleText.equals("") && titleText.length() == 0 && descriptionText.equals("") && descriptionText.length() == 0 && phoneText.equals("") && phoneText.length() == 0) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا اطلاعات آگهی را وارد کنید.", Toast.LENGTH_SHORT, true).show();

        } else if (titleText.length() < 3) {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "برای عنوان حداقل 3 حرف وارد کنید.", Toast.LENGTH_SHORT, true).show();
            titleEdit.setError("عنوان آگهی باید دارای حداقل 3 کاراکتر باشد.");

        } else if (descriptionText.length() < 10) {
            CustomToast.makeWarningWithIcon(getApplicationContext(), "برای شرح آگهی حداقل 10 حرف وارد کنید.", Toast.LENGTH_SHORT, true).show();
            descriptionEdit.setError("متن آگهی باید دارای حداقل 10 کاراکتر باشد.");

        } else if (phoneText.startsWith("09") && phoneText.length() >= 11) {
            if (!locationSelected) {
                coordinatorLayout.startAnimation(shakeAnimation);
                CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا موقعیت را انتخاب کنید.", Toast.LENGTH_SHORT, true).show();
            } else if (!categorySelected) {
                coordinatorLayout.startAnimation(shakeAnimation);
                CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT, true).show();
            } else {
                // Custom field values are checked and collected next. The post is sent only from
                // the confirmation that method shows.
                collectCustomOptions();
            }

        } else {
            coordinatorLayout.startAnimation(shakeAnimation);
            CustomToast.makeWarningWithIcon(getApplicationContext(), "شماره موبایل شما نامعتبر است.", Toast.LENGTH_SHORT, true).show();
            phoneEdit.setError("شماره موبایل شما نامعتبر است.");
        }
    }


    /**
     * Creates and connects the Play services client once, then asks whether the device's location
     * settings satisfy a high-accuracy request. If the result is RESOLUTION_REQUIRED, the system
     * dialog to change settings opens. Its outcome arrives in onActivityResult as request code
     * 199, which then calls requestCurrentLocation. Any other status code falls out of the switch
     * with no action.
     */
    private void requestLocationSettings() {
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            builder.addApi(LocationServices.API);

            builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnectionSuspended(int i) {
                    // A suspended connection is reopened at once, so the settings check can run
                    // again later on the same client.
                    googleApiClient.connect();
                }

                @Override
                public void onConnected(Bundle bundle) {

                }
            }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    String msg = "Location error " + connectionResult.getErrorMessage();
                }
            });

            googleApiClient = builder.build();
            googleApiClient.connect();
        }

        // These interval values only describe the request inside the settings check; nothing here
        // subscribes to location updates with them.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Always shows the settings dialog when a change is needed, rather than letting the system
        // skip it.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status result2 = result.getStatus();
                switch (result2.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Request code 199 is matched in onActivityResult. There, whatever the
                            // user chose, requestCurrentLocation runs.
                            result2.startResolutionForResult(activity, 199);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;

                }
            }
        });

    }


    /**
     * Must run after setContentView and before onCreate registers any listener, because every
     * later step uses these fields. The shake animation used by the validation warnings is also
     * loaded here.
     */
    private void bindViews() {
        titleEdit = findViewById(R.id.edtTitel);
        descriptionEdit = findViewById(R.id.edtText);
        phoneEdit = findViewById(R.id.edtPhone);
        backImage = findViewById(R.id.imgBack);
        myLocationText = findViewById(R.id.txtMyLocation);
        uploadImage1 = findViewById(R.id.image1);
        uploadImage2 = findViewById(R.id.image2);
        uploadImage3 = findViewById(R.id.image3);
        uploadImage4 = findViewById(R.id.image4);
        uploadImage5 = findViewById(R.id.image5);
        uploadImage6 = findViewById(R.id.image6);
        uploadImage7 = findViewById(R.id.image7);
        uploadImage8 = findViewById(R.id.image8);
        checkUploadImage1 = findViewById(R.id.imgCheckUpload1);
        checkUploadImage2 = findViewById(R.id.imgCheckUpload2);
        checkUploadImage3 = findViewById(R.id.imgCheckUpload3);
        checkUploadImage4 = findViewById(R.id.imgCheckUpload4);
        checkUploadImage5 = findViewById(R.id.imgCheckUpload5);
        checkUploadImage6 = findViewById(R.id.imgCheckUpload6);
        checkUploadImage7 = findViewById(R.id.imgCheckUpload7);
        checkUploadImage8 = findViewById(R.id.imgCheckUpload8);
        uploadProgress1 = findViewById(R.id.prograss1);
        uploadProgress2 = findViewById(R.id.prograss2);
        uploadProgress3 = findViewById(R.id.prograss3);
        uploadProgress4 = findViewById(R.id.prograss4);
        uploadProgress5 = findViewById(R.id.prograss5);
        uploadProgress6 = findViewById(R.id.prograss6);
        uploadProgress7 = findViewById(R.id.prograss7);
        uploadProgress8 = findViewById(R.id.prograss8);
        locationText = findViewById(R.id.txtLocation);
        categoryText = findViewById(R.id.txtCategory);
        addText = findViewById(R.id.txtAdd);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        customOptionCard = findViewById(R.id.customOptionLLOuter);
        customOptionLayout = findViewById(R.id.customOptionLL);
        showMapCheck = findViewById(R.id.checkBoxShowMap);


        mapLayout = findViewById(R.id.map_layout);
        addImageCard = findViewById(R.id.cardViewAddImgBazaar);
        defaultImageCard = findViewById(R.id.cardViewDefultBazaar);
        mapCard = findViewById(R.id.cardViewMapBazaar);
        mapCard = findViewById(R.id.cardViewMapBazaar);
        locationCard = findViewById(R.id.cardViewLocationBazaar);
        categoryCard = findViewById(R.id.cardViewCategoryBazaar);
        textLabel = findViewById(R.id.txtLabelTextBazaar);
        emailLabel = findViewById(R.id.txtLabelEmailBazaar);
        telLabel = findViewById(R.id.txtLabelTelBazaar);
        mapLabel = findViewById(R.id.txtLabelMapBazaar);
        addImageLabel = findViewById(R.id.txtLabelAddImageBazaar);
        descAddImageLabel = findViewById(R.id.txtLabelDescAddImageBazaar);
        titleLabel = findViewById(R.id.txtLabelTitelBazaar);

    }

    /**
     * Asks for fine location permission through PermissionRequester. On grant, LocationFinder
     * requests one location for this activity, and the callback moves the marker there. A null
     * location is ignored, and any exception thrown while starting the request is only printed. A
     * denial shows an error toast and leaves the map as it was.
     */
    private void requestCurrentLocation() {
        PermissionRequester permissionRequester = new PermissionRequester();
        permissionRequester.requestPermission(G.getCurrentActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION,
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            LocationFinder.LocationCallback callback = new LocationFinder.LocationCallback() {
                                @Override
                                public void onLocationResult(Location location) {
                                    if (location != null) {
                                        showLocationOnMap(location.getLatitude(), location.getLongitude());
                                    }
                                }
                            };

                            LocationFinder locationFinder = new LocationFinder();
                            locationFinder.requestLocation(activity, callback);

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
     * Builds the body for the custom-field request. "ParentSubcategory" is added only for a
     * positive parent id, so calling with (\"5\", 12, 0) sends Package, Category=5 and
     * SubCategory=12 and no parent key.
     */
    private Map<String, String> buildCategoryParams(String categoryId, int subcategoryId, int parentSubcategoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("Category", String.valueOf(categoryId));
        params.put("SubCategory", String.valueOf(subcategoryId));
        if( parentSubcategoryId > 0) {
            params.put("ParentSubcategory", String.valueOf(parentSubcategoryId));
        }
        String KEY_Id_Category= "KEY_ID_CATEGORY: " + categoryId;
        String KEY_ID_SUB_CATEGORY= "KEY_ID_SUB_CATEGORY: " + subcategoryId;
        String KEY_ID_PARANTSUB_CATEGORY= "KEY_ID_PARENT_SUBCATEGORY: " + parentSubcategoryId;
        return params;
    }


    /**
     * Every value comes from current view state, so the view tags must already be set. That holds
     * once validateForm has seen locationSelected and categorySelected true. The category tag
     * holds the subcategory id from the category callback, and the location tag holds the `size`
     * value from the location callback. User fields come from the logged-in user.
     */
    private Map<String, String> buildPostParams() {
        // Wraps the description in a paragraph and turns each newline into a line break:
        // "new\nbike" becomes "<p>new<br>bike</p>".
        String descriptionHtml = "<p>" + descriptionEdit.getText().toString().replaceAll("\\n", "<br>") + "</p>";
        Map<String, String> params = new HashMap<>();

        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUser().getId());
        params.put("user_name", G.getUserHelper().getUser().getName());
        params.put("user_phone", G.getUserHelper().getUser().getPhone());
        params.put("title", titleEdit.getText().toString());
        // Only plain spaces become hyphens, so "red bike" gives "red-bike"; other characters stay
        // as typed.
        params.put("slug", titleEdit.getText().toString().replaceAll(" ", "-"));
        params.put("description", descriptionHtml);
        params.put("post_phone", phoneEdit.getText().toString());
        params.put("category_id", categoryText.getTag().toString());

        // locationType is set together with locationSelected, so after validation it is not null.
        if (locationType.equals("city")) {
            params.put("city", locationText.getTag().toString());
        } else {
            params.put("state", locationText.getTag().toString());
        }

        // Coordinates are sent only when a marker exists and the user checked the box. Otherwise
        // the server gets show_map "0" and no latitude or longitude.
        if (marker != null && showMapCheck.isChecked()) {
            params.put("longitude", marker.getPosition().longitude + "");
            params.put("latitude", marker.getPosition().latitude + "");
            params.put("show_map", "1");
        } else {
            params.put("show_map", "0");
        }

        if (customOptions != null && customOptions.length() > 0) {
            params.put("options", customOptions.toString());
        }

        // "image" is set to "TRUE" when at least one slot has an uploaded name. The loop runs for
        // slots 1 to 8 and sends image_N only for slots that have one. Uploads still in progress
        // are not in the map yet, so they are not sent.
        if (uploadedImageUrls != null && !uploadedImageUrls.isEmpty()) {
            params.put("image", "TRUE");
            for (int i = 1; i < 9; i++) {
                if (uploadedImageUrls.get(i) != null) {
                    params.put("image_" + i, uploadedImageUrls.get(i));
                }
            }
        }

        return params;
    }


    /**
     * Reports whether the device has a GPS provider at all, not whether it is switched on. A null
     * LocationManager or provider list counts as no GPS.
     */
    private boolean isGpsAvailable(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        List<String> providers = manager.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows a progress dialog that cannot be dismissed, then posts the form fields. The request
     * carries TAG, so onDestroy cancels it if the activity goes away first. Both paths in
     * createPostCallback dismiss the dialog.
     */
    private void submitPost() {
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.bazar.newsportal.example/api_bazar/post/insertPost");
        request.addBodyParameter(buildPostParams());
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(createPostCallback());
    }


    /**
     * Errors close the dialog and show a toast only when the error detail is "connectionError".
     * Other failures close it silently. A response is parsed as BazaarResponse, and its error flag
     * chooses between the success dialog and the warning dialog.
     */
    private StringRequestListener createPostCallback() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                loadingDialog.dismiss();
                if (anError.getErrorDetail() != null) {
                    if (anError.getErrorDetail().equals("connectionError")) {
                        CustomToast.makeError(G.getContext(), G.getContext().getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                try {
                    BazaarResponse result = G.getGson().fromJson(response, BazaarResponse.class);
                    // A parse failure in the response is caught, and the error dialog is shown in
                    // that case.
                    if (!result.getError()) {
                        G.showSuccessDialog(activity, G.getContext().getString(R.string.success_ads), G.getContext().getString(R.string.message_check_ads));
                    } else {

                        G.showWarningDialog(activity, G.getContext().getString(R.string.error_ads), "");
                    }
                } catch (Exception e) {

                    Log.e(TAG, "onResponse: ", e);
                    G.showWarningDialog(activity, G.getContext().getString(R.string.error_ads), "");
                }

            }
        };
    }

    /**
     * Passes all four request arguments, plus the title, into a FormResponseListener that handles
     * the custom-field response.
     */
    private StringRequestListener createOptionsCallback(String categoryId, int subcategoryId, int parentSubcategoryId, String title) {
        return new FormResponseListener(this, title, subcategoryId, categoryId, parentSubcategoryId);
    }


    /**
     * Called from the category callback after the form's custom area has been cleared. It shows
     * the same cannot-dismiss progress dialog and posts the category ids. The request carries TAG,
     * so onDestroy cancels it along with a pending post.
     */
    final void loadCustomFields(String categoryId, int subcategoryId, int parentSubcategoryId, String title) {
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.newsportal.example/app-api/bazaar/readCustomFieldOptions");
        request.addBodyParameter(buildCategoryParams(categoryId, subcategoryId, parentSubcategoryId));
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(createOptionsCallback(categoryId, subcategoryId, parentSubcategoryId, title));
    }


    /**
     * Uploads one image for one slot, showing that slot's progress bar until a response or error
     * arrives. The timeouts are 360 seconds in each direction, for large files on slow links. The
     * request uses its own tag, so the cancel by TAG in onDestroy does not match it.
     */
    final void uploadImage(File imageFile, AppCompatImageView checkImageView, AppCompatImageView imageView, ProgressBar progressBar, int index) {
        // The counter is shared across slots. Resetting it here lets each new upload start showing
        // progress from zero.
        uploadPercent = 0;

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(360, TimeUnit.SECONDS)
                .readTimeout(360, TimeUnit.SECONDS)
                .writeTimeout(360, TimeUnit.SECONDS)
                .build();

        progressBar.setVisibility(View.VISIBLE);

        ANRequest.MultiPartBuilder request = AndroidNetworking.upload("https://bazar.newsportal.example/app-api/upload.php");
        request.setOkHttpClient(okHttpClient);
        request.addMultipartFile("image", imageFile);
        request.setTag("IdImageUpload");
        request.setOkHttpClient(okHttpClient);
        request.setPriority(Priority.HIGH);

        ANRequest call = request.build();

        call.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {

                // The percentage is computed in long arithmetic before the cast. For example,
                // 512000 bytes of 2048000 gives 51200000 / 2048000 = 25. Only a value above the
                // last one shown updates the message.
                int percentage = (int) ((bytesUploaded * 100) / totalBytes);
                if (percentage > uploadPercent) {

                    progressDialog.setMessage("در حال آپلود " + percentage + "%");
                    uploadPercent = percentage;
                }

                // Once every byte is sent, the message switches to a wait notice while the server
                // processes the file.
                if (bytesUploaded != 0 && totalBytes != 0 && bytesUploaded == totalBytes) {
                    progressDialog.setMessage("لطفا کمی صبر کنید ");
                }
            }
        });

        call.getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();

                // A cancelled upload only resets this slot's views, so the slot is empty again.
                // Other errors mark the slot as failed and report connection errors.
                if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("requestCancelledError")) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    checkImageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                    checkImageView.setTag("0");
                    uploadedImageUrls.remove(index);
                } else {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog));
                    imageView.setTag("ErrorUpload");

                    if (anError.getErrorDetail() != null) {
                        if (anError.getErrorDetail().equals("connectionError")) {
                            CustomToast.makeError(G.getContext(), activity.getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                // The progress bar is hidden before parsing, so it ends hidden even when the parse
                // throws.
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
                try {

                    UploadStatusResponse r = G.getGson().fromJson(response, UploadStatusResponse.class);
                    if (r.getStatus()) {

                        Toast.makeText(G.getContext(), "آپلود فایل با موفقیت به اتمام رسید", Toast.LENGTH_SHORT).show();
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_cloud_upload));
                        imageView.setTag("");
                        checkImageView.setTag("setimage");
                        // Stored under the slot index. buildPostParams reads only keys 1 through
                        // 8, so index must be the 1-based slot for this image to be sent with the
                        // post.
                        uploadedImageUrls.put(index,r.getImageName());
                    } else {

                        // A failed status turns the slot into the error state whether or not
                        // errors are listed; the list only decides whether a toast appears.
                        if (r.getErrors() != null) {

                            CustomToast.makeError(G.getContext(), "خطایی رخ داد، دوباره امتحان کنید!", Toast.LENGTH_SHORT).show();
                        }

                        imageView.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog));
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setTag("ErrorUpload");
                    }

                } catch (Exception ex) {
                    Log.e(TAG, " error catch onResponse : " + ex);
                    CustomToast.makeError(G.getContext(), "error catch onResponse ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Does nothing until onMapReady has stored the map. Otherwise it replaces the marker and zooms
     * to the point. It also registers the tap, long-press and drag listeners on every call, and
     * each registration replaces the map's previous listener of that kind.
     */
    private void showLocationOnMap(double latitude, double longitude) {
        if (googleMap != null) {

            LatLng latLng = new LatLng(latitude, longitude);
            if (marker != null) {
                marker.remove();
            }

            marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("آدرس آگهی شما")
                    .draggable(true)
            );

            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // Creates a marker only if none exists, for example after a removal; otherwise
                    // the long press just moves the existing one.
                    if (marker == null) {
                        marker = googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .draggable(true)
                                .title("آدرس آگهی شما"));
                    } else {
                        marker.setPosition(latLng);
                    }
                }
            });


            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    marker.setPosition(latLng);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            });


            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker marker) {
                    // The camera follows the marker during a drag, so the pin stays in view.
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

            // Zoom 10 frames a wide area around the point.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * The order matters: the layout is set before bindViews and listeners, and the map is
     * requested once the views exist. The intent must carry a "BUNDLE" extra whose "ARRAYLIST"
     * holds one name per category, plus parcelable "categories" and "locations" lists.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bazaar);
        G.setActivity(activity);
        bindViews();
        ArrayList myArrayList = (ArrayList) getIntent().getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        categories = getIntent().getExtras().getParcelableArrayList("categories");
        locations = getIntent().getExtras().getParcelableArrayList("locations");
        // Copies names onto categories by position. The categories list must be at least as long
        // as the name list, or get(i) throws an IndexOutOfBoundsException.
        for (int i = 0; i < myArrayList.size(); i++) {
            categories.get(i).setCategory((String) myArrayList.get(i));
        }
        locations = getIntent().getExtras().getParcelableArrayList("locations");
        locationText.setOnClickListener(this);
        categoryText.setOnClickListener(this);
        addText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        myLocationText.setOnClickListener(this);
        uploadImage1.setOnClickListener(this);
        uploadImage2.setOnClickListener(this);
        uploadImage3.setOnClickListener(this);
        uploadImage4.setOnClickListener(this);
        uploadImage5.setOnClickListener(this);
        uploadImage6.setOnClickListener(this);
        uploadImage7.setOnClickListener(this);
        uploadImage8.setOnClickListener(this);
        // Shows or hides the map and the current-location button. buildPostParams reads the
        // checked state when deciding whether to send coordinates.
        showMapCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mapLayout.setVisibility(View.VISIBLE);
                    myLocationText.setVisibility(View.VISIBLE);
                }else {
                    mapLayout.setVisibility(View.GONE);
                    myLocationText.setVisibility(View.GONE);

                }
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // The transparent image covers the map, so its touch events decide whether the scroll view
        // or the map handles a gesture.
        ImageView transparentImage = (ImageView) findViewById(R.id.transparent_image);
        NestedScrollView scrollView = findViewById(R.id.nestedScrollViewFragmentActiv);
        // Keeps the scroll view from taking touch gestures meant for the map
        transparentImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down and move events stop the scroll view from taking the gesture and return
                // false, so the event reaches the map underneath. Up lets the scroll view
                // intercept again.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });
        // A signed-in user's phone is filled in, and it can still be edited before validation.
        if (G.getUserHelper().isLoggedIn()) {
            User user = G.getUserHelper().getUser();
            phoneEdit.setText(user.getPhone());
        }

        // In night mode, text and card colours are switched to dark-theme values, and the night
        // map style is loaded for onMapReady.
        if (G.getUserHelper().getMode()) {
            myLocationText.setHintTextColor(ContextCompat.getColor(activity, R.color.white));
            categoryText.setHintTextColor(ContextCompat.getColor(activity, R.color.textLightSecondary));
            locationText.setHintTextColor(ContextCompat.getColor(activity, R.color.textLightSecondary));
            locationText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            categoryText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            addImageLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            descAddImageLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            titleLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            textLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            emailLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            telLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            mapLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
            showMapCheck.setTextColor(ContextCompat.getColor(activity, R.color.white));

            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_900));
            addImageCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            defaultImageCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            mapCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            locationCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            categoryCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            customOptionCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_800));
            nightMapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night);

        }
    }

    /**
     * The night style is applied before the first marker is placed, then the camera goes to the
     * default coordinates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (G.getUserHelper().getMode()) {
            googleMap.setMapStyle(nightMapStyle);
        }
        showLocationOnMap(defaultLatitude, defaultLongitude);
    }

    /**
     * Request code 199 comes back from the settings dialog and always leads to
     * requestCurrentLocation. Crop results are read with CropImage.getActivityResult. On success,
     * selectedSlot picks the slot's URI field and views. On a crop error, the exception is only
     * logged and the slot stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 199) {
            requestCurrentLocation();
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {

                // Each case first shows the cropped image directly with Glide, then calls
                // loadImagePreview with the same URI and 1-based slot number.
                switch (selectedSlot) {
                    case 1:
                        imageUri1 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage1);
                        loadImagePreview(uploadImage1, imageUri1, checkUploadImage1, uploadProgress1, selectedSlot);
                        break;
                    case 2:
                        imageUri2 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage2);
                        loadImagePreview(uploadImage2, imageUri2, checkUploadImage2, uploadProgress2, selectedSlot);
                        break;
                    case 3:
                        imageUri3 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage3);
                        loadImagePreview(uploadImage3, imageUri3, checkUploadImage3, uploadProgress3, selectedSlot);
                        break;
                    case 4:
                        imageUri4 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage4);
                        loadImagePreview(uploadImage4, imageUri4, checkUploadImage4, uploadProgress4, selectedSlot);

                        break;
                    case 5:
                        imageUri5 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage5);
                        loadImagePreview(uploadImage5, imageUri5, checkUploadImage5, uploadProgress5, selectedSlot);
                        break;
                    case 6:
                        imageUri6 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage6);
                        loadImagePreview(uploadImage6, imageUri6, checkUploadImage6, uploadProgress6, selectedSlot);
                        break;
                    case 7:
                        imageUri7 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage7);
                        loadImagePreview(uploadImage7, imageUri7, checkUploadImage7, uploadProgress7, selectedSlot);

                        break;
                    case 8:
                        imageUri8 = result.getUriContent();
                        com.bumptech.glide.Glide.with(this).asBitmap().load(result.getUriContent()).into(uploadImage8);
                        loadImagePreview(uploadImage8, imageUri8, checkUploadImage8, uploadProgress8, selectedSlot);

                        break;
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(TAG, "onActivityResult: " + error);
            }
        }
    }

    /**
     * Back first closes an open location picker, then an open category picker, and each of these
     * stops here. Otherwise the activity finishes at once only when title, description, location
     * text and category text are empty and no image has uploaded. After any category pick,
     * categoryText holds a fixed label, so it always counts as a change and the exit dialog
     * appears.
     */
    @Override
    public void onBackPressed() {


        if (locationFragment != null && locationFragment.isAdded()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(locationFragment);
            transaction.commit();
            fm.popBackStack();
            return;
        }
        if (categoryFragment != null && categoryFragment.isAdded()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(categoryFragment);
            transaction.commit();
            fm.popBackStack();
            return;
        }
        if (titleEdit.getText().toString().equals("") && descriptionEdit.getText().toString().equals("") && locationText.getText().toString().equals("") && categoryText.getText().toString().equals("") && uploadedImageUrls .size() <= 0) {
            super.onBackPressed();
        } else {
            SweetAlertDialog sweet = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
            sweet.setContentText("تغییرات شما ذخیره نشده است.");
            sweet.setTitle("خارج میشوید؟");
            sweet.setConfirmText("بله");
            sweet.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog kDialog) {
                    // Ignores a second confirm tap within 300 ms, so finish runs only once.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                        return;
                    } else {
                        lastClickTime = SystemClock.elapsedRealtime();
                        kDialog.dismissWithAnimation();
                        activity.finish();

                    }
                }
            });
            sweet.setCancelText("خیر");
            sweet.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog kDialog) {
                    kDialog.dismissWithAnimation();
                }
            });
            // The dialog cannot be cancelled by tapping outside it, so the user must choose stay
            // or leave.
            sweet.setCancelable(false);
            sweet.show();

        }
    }


    /**
     * Every registered view sends its taps here, and the view's id picks the action.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBack:
                activity.finish();
                break;

            case R.id.txtMyLocation:
                // GPS present and on: request the current location. No GPS hardware: say so. GPS
                // present but off: ask through the settings dialog, whose result returns through
                // request code 199.
                LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGpsAvailable(activity)) {
                    requestCurrentLocation();

                } else if (!isGpsAvailable(activity)) {
                    Toast.makeText(G.getContext(), "Gps not Supported", Toast.LENGTH_SHORT).show();
                } else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGpsAvailable(activity)) {
                    Log.e("TAG", "Gps already enabled");
                    requestLocationSettings();

                }

                break;
            case R.id.image1:
                // Taps within 500 ms of the last accepted tap on any slot are dropped, so a double
                // tap cannot open two pickers.
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage1, checkUploadImage1, 1, uploadProgress1, imageUri1);
                break;
            case R.id.image2:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage2, checkUploadImage2, 2, uploadProgress2, imageUri2);
                break;
            case R.id.image3:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage3, checkUploadImage3, 3, uploadProgress3, imageUri3);
                break;
            case R.id.image4:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage4, checkUploadImage4, 4, uploadProgress4, imageUri4);
                break;
            case R.id.image5:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage5, checkUploadImage5, 5, uploadProgress5, imageUri5);
                break;
            case R.id.image6:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage6, checkUploadImage6, 6, uploadProgress6, imageUri6);
                break;
            case R.id.image7:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage7, checkUploadImage7, 7, uploadProgress7, imageUri7);
                break;
            case R.id.image8:
                if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                handleImageClick(uploadImage8, checkUploadImage8, 8, uploadProgress8, imageUri8);
                break;
            // The picker's callback stores the chosen text as the label and `size` as the tag,
            // which buildPostParams sends as the city or state value. It also stores the type that
            // decides which of the two keys is used. The fragment is added over the whole content
            // view and put on the back stack with TAG.
            case R.id.txtLocation:
                final OnSelectItemLocationBaazar CONTROLIDER = new OnSelectItemLocationBaazar() {
                    @Override
                    public void onSelectLocation(String type, String item, int size) {
                        locationText.setText(item);
                        locationText.setTag(size);
                        locationSelected = true;
                        locationType = type;
                    }
                };
                final FragmentManager fm = activity.getSupportFragmentManager();
                locationFragment = new LocationPickerDialog();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.add(
                        android.R.id.content, locationFragment);
                transaction.addToBackStack(TAG);
                transaction.commit();
                locationFragment.setDataForAdd(locations, CONTROLIDER, BazaarAddActivity.this);
                break;
            // A new category choice resets everything tied to the old one: the label, the tag (now
            // the subcategory id), the custom field views and customViews, customOptions, and
            // categorySelected. Only then are the new fields requested. Clearing customViews first
            // keeps the indexes of old views from mixing with the new field list.
            case R.id.txtCategory:
                final OnSelectItemCategoryBaazar CONTROLIDER_1 = new OnSelectItemCategoryBaazar() {
                    @Override
                    public void onSelectCategory(String item, String title, int subcategoryId, int parentCategoryId) {
                        categoryText.setText("انتخاب دسته بندی");
                        categoryText.setTag(subcategoryId);
                        customOptionCard.setVisibility(View.GONE);
                        customOptionLayout.removeAllViews(); // Clear previous views
                        customViews.clear();
                        categorySelected = false;
                        customOptions = null;
                        phoneEdit.clearFocus();
                        descriptionEdit.clearFocus();
                        titleEdit.clearFocus();
                        loadCustomFields(item, subcategoryId, parentCategoryId, title);
                    }
                };

                final FragmentManager fm1 = activity.getSupportFragmentManager();
                categoryFragment = new CategoryPickerSheet();
                FragmentTransaction transaction1 = fm1.beginTransaction();
                transaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction1.add(
                        android.R.id.content, categoryFragment);
                transaction1.addToBackStack(TAG);
                transaction1.commit();
                categoryFragment.setupForAdd(categories, CONTROLIDER_1, BazaarAddActivity.this);
                break;
            case R.id.txtAdd:
                validateForm();
                break;
        }
    }
    /**
     * Removes the category picker and pops its back-stack entry. The null check covers the case
     * where the picker has never been opened.
     */
    public void closeCategoryFragment() {
        if (categoryFragment != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(categoryFragment);
            transaction.commit();
            fm.popBackStack();
        }
    }

    /**
     * Removes the location picker and pops its back-stack entry. Calling it before the picker was
     * ever opened does nothing.
     */
    public void closeLocationFragment() {
        if (locationFragment != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(locationFragment);
            transaction.commit();
            fm.popBackStack();
        }
    }

    /**
     * On API 30 and above, cropping starts only if the app already has all-files access. Without
     * it, the app's all-files access settings screen opens and this tap ends; the user must tap
     * the slot again after granting. Below API 30, write-storage permission is requested first.
     * Either way, the crop result comes back through onActivityResult.
     */
    public void pickImage(AppCompatImageView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                try {
                    CropImage.ActivityBuilder cropImageBuilder = CropImage.activity();
                    cropImageBuilder.setGuidelines(CropImageView.Guidelines.ON);
                    cropImageBuilder.start(activity);

                } catch (Exception e) {
                    Toast.makeText(G.getContext(), "Error Select Image", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {

                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            }
        } else {
            PermissionRequester permissionRequester = new PermissionRequester();

            permissionRequester.requestPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            G.createImageDirectory();
                            try {
                                CropImage.ActivityBuilder cropImageBuilder = CropImage.activity();
                                cropImageBuilder.setGuidelines(CropImageView.Guidelines.ON);
                                cropImageBuilder.start(activity);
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
     * Runs only when the loaded field set has no error flag. It walks the fields in order and
     * casts customViews.get(i) by the field's type code: S, R, C, T and L, or price-popup. A
     * required field left empty shows a warning and returns at once, so no confirmation appears.
     * After a full pass, the upload check decides which dialog leads to submitPost.
     */
    public void collectCustomOptions() {
        if (!customFields.getError()) {
            try {
                customOptions = new JSONObject();
                for (int i = 0; i < customFields.getCustomField().size(); i++) {
                    FieldBazaar field = customFields.getCustomField().get(i);


                    if (field.getType().equals("S")) {
                        Spinner s = (Spinner) customViews.get(i);
                        // An empty tag on the spinner means nothing is chosen yet. A chosen value
                        // is stored from the tag rather than from the displayed item.
                        if (s.getTag().toString().equals("") && field.getIsRequired().equals("1")) {
                            CustomToast.makeWarning(G.getContext(), "لطفا " + field.getTitle() + " را انتخاب کنید. ", Toast.LENGTH_SHORT).show();
                            CustomToast.makeWarning(G.getContext(), "لطفا " + field.getTitle() + " را انتخاب کنید. ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!s.getTag().toString().equals("")) {
                            String list = s.getTag().toString();
                            customOptions.put("" + field.getId(), "" + list);
                        }
                    }
                    if (field.getType().equals("R")) {
                        RadioGroup radio = (RadioGroup) customViews.get(i);
                        // The checked button is looked up inside the custom options layout, and
                        // its tag is stored as the field's value.
                        RadioButton radioButton = (RadioButton) customOptionLayout.findViewById(radio.getCheckedRadioButtonId());
                        customOptions.put("" + field.getId(), "" + radioButton.getTag().toString());
                    }
                    if (field.getType().equals("C")) {
                        ViewGroup checkBoxGroup = (ViewGroup) customViews.get(i);
                        for (int c = 0; c < checkBoxGroup.getChildCount(); c++) {
                        CheckBox checkBox = (CheckBox) checkBoxGroup.getChildAt(c);
                        if (checkBox.isChecked()) {
                            customOptions.put("" + field.getId(), checkBox.getTag().toString());
                        }
                        }
                    }
                    if (field.getType().equals("T") || field.getType().equals("L")) {
                        EditText txt = (EditText) customViews.get(i);
                        if (txt.getText().toString().equals("") && field.getIsRequired().equals("1")) {
                            txt.setError(activity.getResources().getString(R.string.error_edt));
                            coordinatorLayout.startAnimation(shakeAnimation);
                            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا " + field.getTitle() + " را وارد کنید. ", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        if (!txt.getText().toString().equals("")) {

                            // Text fields are stored after EditTextWatcher.getRawValue, not as the
                            // raw displayed text.
                            String cleanedText = EditTextWatcher.getRawValue(txt.getText().toString());
                            customOptions.put("" + field.getId(), cleanedText);
                        }
                    }


                    if (field.getType().equals("price-popup")) {
                        TextView txtPrice = (TextView) customViews.get(i);
                        // The price field is checked for empty by its displayed text, but the
                        // stored value comes from its tag.
                        if (txtPrice.getText().toString().equals("") && field.getIsRequired().equals("1")) {
                            txtPrice.setError(activity.getResources().getString(R.string.error_edt));
                            coordinatorLayout.startAnimation(shakeAnimation);
                            CustomToast.makeWarningWithIcon(getApplicationContext(), "لطفا " + field.getTitle() + " را وارد کنید.  ", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        if (!txtPrice.getText().toString().equals("")) {
                            customOptions.put("" + field.getId(), "" + txtPrice.getTag().toString());
                        }
                    }


                }




                // While any slot's progress bar is visible, a warning offers to post anyway or
                // wait. Images still uploading are not yet in uploadedImageUrls, so posting now
                // leaves them out.
                if (uploadProgress1.getVisibility() == View.VISIBLE || uploadProgress2.getVisibility() == View.VISIBLE ||
                        uploadProgress3.getVisibility() == View.VISIBLE || uploadProgress4.getVisibility() == View.VISIBLE ||
                        uploadProgress5.getVisibility() == View.VISIBLE || uploadProgress6.getVisibility() == View.VISIBLE ||
                        uploadProgress7.getVisibility() == View.VISIBLE || uploadProgress8.getVisibility() == View.VISIBLE) {

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

                    builder.setTitle(FontSpanHelper.applyTypeface(FontLoader.getInstance(activity, "fonts/IRAN-Sans-Light.ttf").getTypeface(), "هشدار"));
                    builder.setMessage(FontSpanHelper.applyTypeface(FontLoader.getInstance(activity, "fonts/IRAN-Sans-Light.ttf").getTypeface(), "آپلود تصاویر مربوط به آگهی شما در حال انجام است و هنوز به اتمام نرسیده است . "));
                    builder.setIcon(R.drawable.ic_error_dialog);
                    builder.setPositiveButton("مهم نیست", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final setMyMatrialDialogClickListener ConfirmCONTROLIDER = new setMyMatrialDialogClickListener() {
                                @Override
                                public void OnClickDialog(int item) {
                                    submitPost();
                                }
                            };
                            // submitPost runs only from this confirm callback, so the post needs
                            // two confirmations here and one on the path without uploads.
                            new ConfirmDialog(activity, "آیا مطمئن هستید؟", "در صورت اطمینان برای ثبت آگهی ، روی تایید کلیک کنید. ", ConfirmCONTROLIDER);

                        }
                    });
                    builder.setNegativeButton("صبر میکنم", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();


                } else {
                    final setMyMatrialDialogClickListener ConfirmCONTROLIDER = new setMyMatrialDialogClickListener() {
                        @Override
                        public void OnClickDialog(int item) {
                            submitPost();
                        }
                    };

                    new ConfirmDialog(activity, "آیا مطمئن هستید؟", "در صورت اطمینان برای ثبت آگهی ، روی تایید کلیک کنید. ", ConfirmCONTROLIDER);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An error flag on the loaded fields blocks posting and asks the user to pick the
            // category again.
            CustomToast.makeError(activity, " خطا ! یک بار دیگر دسته بندی را انتخاب کنید.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Divides the stream's available() byte count by 1024 with integer division, so 150000 gives
     * 146. Any failure to open or read is logged and returns 0.
     */
    public int getImageSizeKb(Uri imageUrl, Activity activity) {
        int size = 0;
        try (InputStream imageStream = activity.getContentResolver().openInputStream(imageUrl)) {
            size = imageStream.available() / 1024;
        } catch (Exception ex) {
            Log.e(TAG, "getImageSizeKb: ", ex);
        }
        return size;
    }

    /**
     * Shows the slot's progress bar, then loads the bitmap into a BitmapTarget that gets the
     * slot's views, the URI and the 1-based index.
     */
    public void loadImagePreview(AppCompatImageView imageView, Uri uri, AppCompatImageView checkImageView, ProgressBar
            progressBar, int index) {
        progressBar.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide
                .with(this)
                .asBitmap()
                .load(uri)
                .into(new BitmapTarget(this, uri, progressBar, imageView, checkImageView, index));
    }

    /**
     * Cancels every request tagged TAG, which covers the post and the custom-field request, before
     * the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        AndroidNetworking.cancel(TAG);
        super.onDestroy();
    }

    /**
     * Does the same marker replacement and zoom-10 move as showLocationOnMap but registers no
     * listeners. A null location, or a call before the map is ready, is ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && googleMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (marker != null) {
                marker.remove();
            }
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .draggable(true)
                    .title("آدرس آگهی شما")
            );


            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
            googleMap.animateCamera(cameraUpdate);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionRequester gets the result so that its stored callback can run. Separately, a
        // grant for request code 101 (0 is PERMISSION_GRANTED) sends the map back to the default
        // point.
        PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == 0) {
            showLocationOnMap(defaultLatitude, defaultLongitude);
        }
    }

    /**
     * Empty, because provider state changes need no action on this screen.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Enabling a provider needs no action here either.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Status updates are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
