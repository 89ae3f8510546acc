/*
 * Runs the profile-editing screen for the logged-in user: it fills the form from the stored user,
 * lets the user pick, crop, compress and upload a new avatar, and posts the edited fields to the
 * server. Clicks arrive in onClick, which sends the avatar to startImageSelection and the edit
 * button to validateAndSubmit. The avatar path runs openImageCropper, then onActivityResult, then
 * loadAndCompressImage, which encodes a JPEG off the main thread, then startUpload and
 * uploadImage, which stores the returned image name in uploadedImages under key 1. Submitting runs
 * sendUpdateRequest with buildUpdateParams, which picks up that name, and createUpdateCallback
 * rewrites the stored session and returns to MainActivity. The progress bar's visibility doubles
 * as the "upload in progress" flag that both startImageSelection and validateAndSubmit check.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import app.bottomsheet.AddImageBottomSheet;
import app.network.response.ReportResponse;
import app.network.response.UploadStatusResponse;

import app.toast.CustomToast;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;
import ir.cyrofen.news.app.cyrofen.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button, avatar image, change-image text and
 * edit button; onCreate registers it and onClick dispatches by view id.
 */
public class UserEditActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String logTag = UserEditActivity.class.getSimpleName();
    /**
     * Fixed choices for the city spinner; onCreate finds the stored city's position in this array
     * through the adapter, so a stored city must match an entry exactly to be preselected.
     */
    private static final String[] cityNames = { "زرند","ریحانشهر", "یزدان آباد", "خانوک", "سیریز", "دشتخاک","حتکن","بهشت وحدت","جرجافک", "محمد آباد", "سربنان"};
    /**
     * Inverted on every successful update response rather than set to true, so its value depends
     * on how many updates have succeeded.
     */
    public static boolean profileUpdated = false;
    public static boolean imageChanged = false;

    private SweetAlertDialog loadingDialog;
    private Uri imageUri;
    /**
     * Set to 1 by startImageSelection before the cropper opens; onActivityResult only handles a
     * crop result when it is 1, and the same value becomes the upload's image id.
     */
    private int pickerMode = 0;
    /**
     * Time of the last accepted click on the elapsedRealtime clock, used by onClick to drop taps
     * that come within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Highest upload percentage shown so far; uploadImage resets it to 0 so each upload's dialog
     * starts counting again.
     */
    private int lastUploadPercent;
    /**
     * Maps an image id to the file name the upload endpoint returned; buildUpdateParams reads only
     * key 1, which is the id used for the avatar.
     */
    public HashMap<Integer, String> uploadedImages = new HashMap<>();
    /**
     * Stays null until the spinner reports its first selection; onItemSelected checks that null to
     * tell the automatic first callback apart from later user choices.
     */
    public String cityName;

    private FrameLayout rootLayout;
    private AppCompatImageView backButton ,uploadedImageView;
    /**
     * Static, so it outlives the activity instance; onDestroy clears it together with
     * changeImageText so the finished activity's views are no longer reachable through these
     * fields.
     */
    public static AppCompatImageView profileImageView;
    @SuppressLint("StaticFieldLeak")
    public static TextView changeImageText ;
    private TextView editButton ,  genderTextView ,cityTextView;
    private RadioButton firstGenderRadioButton, secondGenderRadioButton;
    private CardView nameCardView, biographyCardView, birthdayCardView ,cityCardView;
    private TextInputLayout nameInputLayout, biographyInputLayout, birthdayInputLayout;
    private EditText nameEditText, biographyEditText , birthdayEditText;
    private ProgressBar progressBar;
    private Spinner citySpinner;


    /**
     * Must run after setContentView because every lookup resolves against the inflated layout;
     * genderRadioGroup is also assigned here even though its field is declared further down.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.frame_layout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back_btn);
        TextView title = findViewById(R.id.title_toolbar);
        profileImageView = findViewById(R.id.image);
        changeImageText = findViewById(R.id.change_image_text);
        editButton = findViewById(R.id.edit_btn);
        nameCardView = findViewById(R.id.card_view_name);
        nameInputLayout = findViewById(R.id.input_name);
        nameEditText = findViewById(R.id.name);
        biographyCardView = findViewById(R.id.card_view_biography);
        biographyInputLayout = findViewById(R.id.input_biography);
        biographyEditText = findViewById(R.id.biography);
        genderRadioGroup = findViewById(R.id.gender);
        genderTextView = findViewById(R.id.gender_text);
        birthdayCardView = findViewById(R.id.card_view_birthday);
        birthdayInputLayout = findViewById(R.id.input_birthday);
        birthdayEditText = findViewById(R.id.birthday);
        cityCardView = findViewById(R.id.card_view_city);
        cityTextView = findViewById(R.id.city);
        citySpinner = findViewById(R.id.city_spinner);
        Animation shake = AnimationUtils.loadAnimation(UserEditActivity.this, R.anim.shake);
        uploadedImageView = findViewById(R.id.uploaded);
        progressBar = findViewById(R.id.prograss_bar);

    }

    @Override
    @SuppressLint("UseCompatTextViewDrawableApis")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        initViews();

        // getMode() returning true selects the night palette for backgrounds, cards, hint colours
        // and text; the else branch only resets backgrounds and icon tints to the day colours.
        if (G.getUserHelper().getMode()) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            nameCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            biographyCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            birthdayCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            cityCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            // setCompoundDrawableTintList exists only from API 23, so older devices keep the
            // default icon tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nameEditText.setCompoundDrawableTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                biographyEditText.setCompoundDrawableTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                birthdayEditText.setCompoundDrawableTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
            }
            nameInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.date_night)));
            nameInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
            biographyInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.date_night)));
            biographyInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
            birthdayInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.date_night)));
            birthdayInputLayout.setHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
            nameEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
            biographyEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
            birthdayEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
            cityTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            genderTextView.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            // The two radio buttons are looked up through the group's first and second children
            // and are assigned only in this night branch, so these fields remain null in day mode.
            firstGenderRadioButton = findViewById(genderRadioGroup.getChildAt(0).getId());
            firstGenderRadioButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            secondGenderRadioButton = findViewById(genderRadioGroup.getChildAt(1).getId());
            secondGenderRadioButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            nameCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view));
            biographyCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view));
            birthdayCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view));
            cityCardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.card_view));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nameEditText.setCompoundDrawableTintList(ContextCompat.getColorStateList(this, R.color.icons));
                biographyEditText.setCompoundDrawableTintList(ContextCompat.getColorStateList(this, R.color.icons));
                birthdayEditText.setCompoundDrawableTintList(ContextCompat.getColorStateList(this, R.color.icons));
            }
        }

        // Placeholder dialog so the field is never null; sendUpdateRequest replaces it with a
        // progress-style dialog before each request.
        loadingDialog = new SweetAlertDialog(this);
        loadingDialog.setCancelable(false);


        // Form fields, avatar, and the city spinner's adapter and listener are set up only for a
        // logged-in user; otherwise the form stays empty and the spinner has no items.
        if (G.getUserHelper().isLoggedIn()) {
            User user = G.getUserHelper().getUser();
            String userAvatar = user.getImage();
            nameEditText.setText(user.getName());
            biographyEditText.setText(user.getBiography());
            // Stored gender "0" checks the group's first child and "1" the second, the same child
            // indexes that buildUpdateParams sends back; an empty value clears the selection.
            if (user.getGender().isEmpty()) {
                genderRadioGroup.clearCheck();
            } else if (Objects.equals(user.getGender(), "0")) {
                genderRadioGroup.check(genderRadioGroup.getChildAt(0).getId());
            } else if (Objects.equals(user.getGender(), "1")) {
                genderRadioGroup.check(genderRadioGroup.getChildAt(1).getId());
            }
            birthdayEditText.setText(user.getBirthday());
            // A null, empty or literal "null" avatar string falls back to the bundled default
            // avatar and the add-image label; any other value is loaded as a URL with full disk
            // caching.
            if (userAvatar == null || userAvatar.equals("") || userAvatar.equals("null")) {
                Glide.with(UserEditActivity.this).asBitmap().load(R.drawable.default_avatar).circleCrop().into(profileImageView);
                changeImageText.setText("افزون تصویر");
            } else {
                Glide.with(UserEditActivity.this).asBitmap().load(userAvatar).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop().into(profileImageView);
                changeImageText.setText("تغییر تصویر");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(UserEditActivity.this, android.R.layout.simple_spinner_item, cityNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            citySpinner.setAdapter(adapter);
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) view).setText(null);
                    if (cityName != null) {
                        cityTextView.setText((String) parent.getItemAtPosition(position));
                    }
                    cityName = (String) parent.getItemAtPosition(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Selecting the stored city triggers onItemSelected, and the text is also set directly
            // because that first callback leaves cityTextView untouched.
            if (!user.getCity().isEmpty()) {
                citySpinner.setSelection(adapter.getPosition(user.getCity()));
                cityTextView.setText(user.getCity());
            }
        }

        // Tapping the birthday field opens the picker; the other four views share this activity's
        // onClick.
        birthdayEditText.setOnClickListener(v -> { showDatePicker(v); });
        backButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        changeImageText.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }
    private RadioGroup genderRadioGroup;

    /**
     * The first argument is the avatar view, whose tag uploadImage sets to "setimage" after a
     * successful upload. With no tag, or tag "0", the cropper opens directly; once an upload has
     * finished (progress bar GONE) the bottom sheet is shown instead; while the bar is VISIBLE
     * only a warning appears, so the image cannot be changed mid-upload.
     */
    private void startImageSelection(AppCompatImageView imageLoadBtn, AppCompatImageView profileImageView, ProgressBar progressBar, Uri imageUri) {
        pickerMode = 1;
        if (imageLoadBtn.getTag() == null || imageLoadBtn.getTag().equals("0")) {
            openImageCropper();
        } else if (progressBar.getVisibility() == View.GONE) {
            AddImageBottomSheet addImageBottomSheet = new AddImageBottomSheet(this, imageLoadBtn, profileImageView, 0, progressBar, imageUri);
            addImageBottomSheet.show(getSupportFragmentManager(), addImageBottomSheet.getTag());
        } else if (progressBar.getVisibility() == View.VISIBLE) {
            CustomToast.makeWarning(G.getContext(), " برای حذف و تغییر عکس لطفا تا زمان پایان آپلود تصویر صبر کنید. ", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Builds the form body for the update request from the current widgets, the device id held in
     * G and the stored user's id and phone; the city comes from cityName, not from cityTextView.
     */
    private Map<String, String> buildUpdateParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("name", nameEditText.getText().toString());
        params.put("biography", biographyEditText.getText().toString());
        // Sends the position of the checked radio button inside the group, so the first button
        // sends "0" and the second "1", matching the mapping onCreate uses when it reads the
        // stored gender.
        params.put("gender", String.valueOf(genderRadioGroup.indexOfChild(this.findViewById(genderRadioGroup.getCheckedRadioButtonId()))));
        params.put("birthday", birthdayEditText.getText().toString());
        params.put("city", cityName);
        params.put("android_id", G.deviceId);
        User user = G.getUserHelper().getUser();
        params.put("user_id", user.getId());
        params.put("phone", user.getPhone());
        // The image parameter is added only after a successful avatar upload has stored a name
        // under key 1; otherwise it is omitted from the request.
        if (uploadedImages != null && uploadedImages.size() > 0) {
            if (uploadedImages.get(1) != null) {
                params.put("image", uploadedImages.get(1));
            }
        }
        return params;
    }

    /**
     * monthOfYear is zero-based, so it is incremented before writing; the text has no zero
     * padding, so month index 6 and day 9 end in "/7/9".
     */
    private void onBirthdayDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        birthdayEditText.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
    }

    /**
     * Opens the Persian-calendar picker preset to today's Persian date; it is shown through the
     * platform fragment manager, not the support one used for the bottom sheet.
     */
    private void showDatePicker(View view){
        com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar date = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                (view1, year, monthOfYear, dayOfMonth) -> onBirthdayDateSet(view1, year, monthOfYear, dayOfMonth),
                        date.getPersianYear(), date.getPersianMonth(),date.getPersianDay()
        );
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Converts bytes to a whole percentage, e.g. 512 of 2048 bytes gives 25, and rewrites the
     * dialog text only when the percentage rises, so repeated callbacks at the same value do
     * nothing. It relies on startUpload having created uploadProgressDialog before the upload
     * starts.
     */
    private void updateUploadProgress(long currentBytes, long totalBytes) {
        int progressInt = (int) ((100 * currentBytes) / totalBytes);
        if (progressInt > lastUploadPercent) {
            uploadProgressDialog.setMessage("در حال آپلود " + progressInt + "%");
            lastUploadPercent = progressInt;
        }
        // When all bytes have gone out, the message changes to a waiting text because the server
        // response has not arrived yet.
        if (currentBytes != 0 && totalBytes != 0 && currentBytes == totalBytes) {
            uploadProgressDialog.setMessage("لطفا کمی صبر کنید ");
        }
    }

    /**
     * Shows a non-cancelable progress dialog that stays up until one of createUpdateCallback's
     * handlers dismisses it, then posts the form built by buildUpdateParams.
     */
    private void sendUpdateRequest() {
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.news.example/app-api/user/updateUser");
        request.addBodyParameter(buildUpdateParams());
        request.setPriority(Priority.MEDIUM);
        // Tagged with the class's simple name, which AndroidNetworking can use to cancel this
        // request by tag.
        request.setTag(logTag);
        request.build().getAsString(createUpdateCallback());
    }

    /**
     * On success, the response is read twice: Gson maps it to ReportResponse for the error flag,
     * then JSONObject reads the nested "user" object field by field.
     */
    private StringRequestListener createUpdateCallback() {
        return new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                try {
                    ReportResponse updateUserApiResponse = G.getGson().fromJson(response, ReportResponse.class);
                    if (!updateUserApiResponse.getError()) {
                        profileUpdated = !profileUpdated;
                        JSONObject jsonObj = new JSONObject(response);
                        boolean error = jsonObj.getBoolean("error");
                        if (!error) {
                            // store the updated user in the session
                            JSONObject userJson = jsonObj.getJSONObject("user");
                            // getString throws when any of these fields is missing, which skips
                            // the session update and ends in the generic error toast of the catch
                            // block.
                            String id = userJson.getString("id");
                            String phone = userJson.getString("phone");
                            String name = userJson.getString("name");
                            String biography = userJson.getString("biography");
                            String gender = userJson.getString("gender");
                            String birthday = userJson.getString("birthday");
                            String city = userJson.getString("city");
                            String image = userJson.getString("image");
                            // The old session is cleared and rebuilt from the server's copy of the
                            // user, so local values match what was saved, including the new image
                            // name.
                            G.getUserHelper().logout();
                            G.getUserHelper().setLoggedIn(true);
                            G.getUserHelper().saveUser(id, phone, name, biography, gender, birthday, city, image);
                            // After starting MainActivity, the activity sets result code 1,
                            // broadcasts the login-complete action locally so listening screens
                            // can refresh, and closes itself.
                            Intent intent = new Intent(UserEditActivity.this, MainActivity.class);
                            startActivity(intent);
                            Toast.makeText(UserEditActivity.this, "ویرایش اطلاعات با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                            setResult(1);
                            Intent refreshIntent = new Intent("CyroFen.loginComplete");
                            LocalBroadcastManager.getInstance(UserEditActivity.this).sendBroadcast(refreshIntent);
                            finish();
                        }

                    } else {
                        G.showInfoDialog(UserEditActivity.this, "خطا رخ داد");
                    }
                } catch (Exception e) {
                    CustomToast.makeDefault(G.getContext(), "خطایی رخ داد!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                loadingDialog.dismiss();
                // Only a "connectionError" detail produces a toast; other failures just close the
                // loading dialog silently.
                if (anError.getErrorDetail() != null) {
                    if (anError.getErrorDetail().equals("connectionError")) {
                        CustomToast.makeDefault(G.getContext(), G.getContext().getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Created in startUpload and dismissed by either upload callback; progress updates write to
     * it, so it has to exist before uploadImage starts.
     */
    public ProgressDialog uploadProgressDialog;

    /**
     * The caller passes the avatar view as imageView and the uploaded-status view as statusButton.
     * The progress bar stays visible until a callback hides it, and that visibility is what blocks
     * submitting and changing the image meanwhile.
     */
    private void uploadImage(File imageFile, AppCompatImageView imageView, AppCompatImageView statusButton, ProgressBar progressBar, int imageId) {
        lastUploadPercent = 0;
        // A dedicated client with 360-second connect, read and write timeouts replaces the library
        // default for this upload only.
        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient().newBuilder().connectTimeout(360, TimeUnit.SECONDS)
                .readTimeout(360, TimeUnit.SECONDS)
                .writeTimeout(360, TimeUnit.SECONDS)
                .build();
        progressBar.setVisibility(View.VISIBLE);
        ANRequest.MultiPartBuilder request = AndroidNetworking.upload("https://www.news.example/app-api/images/uploadImageActivity");
        request.addMultipartFile("image", imageFile);
        // The cancel button in startUpload cancels by this same tag, so the two strings must stay
        // equal.
        request.setTag("IdImageUpload");
        request.setOkHttpClient(okHttpClient);
        request.setPriority(Priority.MEDIUM);
        ANRequest uploadRequest = request.build();
        // Progress callbacks feed updateUploadProgress, which updates the dialog text.
        uploadRequest.setUploadProgressListener((bytesUploaded, totalBytes) -> {
                    updateUploadProgress(bytesUploaded, totalBytes);
                }
        );
        uploadRequest.getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError aNError) {
                uploadProgressDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                statusButton.setVisibility(View.VISIBLE);
                statusButton.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog));
                statusButton.setTag("ErrorUpload");
                if (aNError.getErrorDetail() != null) {
                    if (aNError.getErrorDetail().equals("connectionError"))
                        CustomToast.makeDefault(G.getContext(), getString(R.string.error_conction_internet), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String str) {
                progressBar.setVisibility(View.GONE);
                uploadProgressDialog.dismiss();
                try {
                    UploadStatusResponse apiResponse = G.getGson().fromJson(str, UploadStatusResponse.class);
                    // On success the status view shows the upload icon with an empty tag, and the
                    // avatar view is tagged "setimage", which later makes startImageSelection open
                    // the bottom sheet instead of the cropper.
                    if (apiResponse.getStatus()) {
                        Toast.makeText(G.getContext(), "آپلود فایل با موفقیت به اتمام رسید", Toast.LENGTH_SHORT).show();
                        statusButton.setVisibility(View.VISIBLE);
                        statusButton.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_cloud_upload));
                        statusButton.setTag("");
                        imageView.setTag("setimage");
                        // imageId is the pickerMode value passed down from onActivityResult, i.e.
                        // 1, which is the key buildUpdateParams reads.
                        uploadedImages.put(imageId, apiResponse.getImageName());
                    } else {
                        // A false status shows the error icon and "ErrorUpload" tag whether or not
                        // the response lists errors; the toast appears only when it does.
                        if (apiResponse.getErrors() != null) {
                            CustomToast.makeDefault(G.getContext(), "خطایی رخ داد!", Toast.LENGTH_SHORT).show();
                        }
                        statusButton.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_error_dialog));
                        statusButton.setVisibility(View.VISIBLE);
                        statusButton.setTag("ErrorUpload");
                    }
                } catch (Exception e) {
                    CustomToast.makeDefault(G.getContext(), "خطایی رخ داد!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks run in order: more than 35 characters, then an empty name, then an unfinished upload;
     * only when all pass is the update sent.
     */
    private void validateAndSubmit() {
        if (nameEditText.getText().toString().length() > 35) {
            CustomToast.makeWarning(G.getContext(), "تعداد کارکتر های نام بیش از حد مجاز میباشد.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nameEditText.getText().toString().equals("")) {
            CustomToast.makeWarning(G.getContext(), "لطفا نام و نام خانوادگی را وارد کنید.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A visible progress bar means an avatar upload is still running, so the request is held
        // back and the dialog's single button only dismisses it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(
                    FontSpanHelper.applyTypeface(FontLoader.getInstance(this, "fonts/IRAN-Sans-Light.ttf").getTypeface(), "هشدار")
            );
            alertDialog.setMessage(FontSpanHelper.applyTypeface(FontLoader.getInstance(this, "fonts/IRAN-Sans-Light.ttf").getTypeface(), "آپلود تصاویر در حال انجام است و هنوز به اتمام نرسیده است . "));
            alertDialog.setIcon(R.drawable.ic_error_dialog);
            alertDialog.setNegativeButton("صبر میکنم", (dialogInterface, i) -> dialogInterface.dismiss());
            alertDialog.create().show();

        } else {
            sendUpdateRequest();
        }
    }

    /**
     * On API 30 and above, the crop screen opens only when all-files access is already granted;
     * otherwise the settings page for that permission opens and the user has to tap the image
     * again afterwards.
     */
    public void openImageCropper() {
        if (Build.VERSION.SDK_INT >= 30){
            if (!Environment.isExternalStorageManager()){
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            } else {
                try {
                    CropImage.ActivityBuilder crop = CropImage.activity();
                    crop.setGuidelines(CropImageView.Guidelines.ON);
                    crop.start(this);
                } catch (Exception e) {
                    Toast.makeText(G.getContext(), "خطا در انتخاب تصویر", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } else {
            // Below API 30 the write-storage permission is requested first; the answer arrives
            // through onRequestPermissionsResult, which hands it to PermissionRequester, which
            // then calls onGranted or onDenied.
            PermissionRequester permissionRequester = new PermissionRequester();
            permissionRequester.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The image directory is created before cropping starts, and only on this
                    // pre-API-30 path.
                    G.createImageDirectory();
                    try {
                        CropImage.ActivityBuilder cropImage = CropImage.activity();
                        cropImage.setGuidelines(CropImageView.Guidelines.ON);
                        cropImage.start(UserEditActivity.this);
                    } catch (Exception e) {
                        Toast.makeText(G.getContext(), "خطا در برش تصویر" + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDenied() {
                    CustomToast.makeError(G.getContext(), "درخواست لغو شد", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    // size in kilobytes, 0 when the stream can't be read
    public int getImageSizeBytes(Uri imageUri, Activity activity) {
        long sizeBytes = 0;
        try (InputStream fileInputStream = activity.getContentResolver().openInputStream(imageUri)) {
            // available() is divided by 1024, e.g. 3,500,000 bytes become 3417; any failure leaves
            // the value at 0, which compressImage then accepts as within the limit.
            sizeBytes = fileInputStream.available();
            sizeBytes = sizeBytes / 1024;
        } catch (Exception e) {
        }
        return (int) sizeBytes;
    }


    /**
     * Glide decodes the cropped image as a circle-cropped bitmap; once it is ready, file work
     * moves to a new thread and all view changes are posted back through G's handler.
     */
    public void loadAndCompressImage(AppCompatImageView statusButton, Uri u, AppCompatImageView imageholder, ProgressBar progressBar, int imageId) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this).asBitmap().circleCrop().load(u).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Size checking, JPEG encoding and file writing run on a plain thread, and the
                // views are touched only inside the posted runnables.
                new Thread(() -> compressImage(u, progressBar, statusButton, resource, imageholder, imageId)).start();
            }

            private void compressImage(Uri u, ProgressBar progressBar, AppCompatImageView statusButton, Bitmap resource, AppCompatImageView imageholder, int imageId){
                // The size comes from the source Uri in kilobytes, so the limit of 1024 * 3 is
                // 3072 KB; the 3417 KB example above would be rejected and no upload starts.
                int sizeMb = getImageSizeBytes(u, UserEditActivity.this);
                // images larger than 3 MB are rejected
                if (sizeMb > 1024 * 3) {
                    G.getHandler().post(()->{
                        progressBar.setVisibility(View.GONE);
                        CustomToast.makeWarning(G.getContext(), " متاسفانه حجم عکس بیش از 3 مگابایت است ", Toast.LENGTH_SHORT).show();
                        G.showWarningDialog(UserEditActivity.this, "محدودیت حجم عکس", "حجم عکس باید کمتر از 3 مگابایت باشد");
                        statusButton.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_add_image));
                    });
                } else {
                    File updatedImageFile;
                    // The JPEG goes to a fixed file name in external storage, and any existing
                    // file is deleted first, so each selection replaces the previous output.
                    File storageDir = Environment.getExternalStorageDirectory();
                    updatedImageFile = new File(storageDir, "zxc.jpg");
                    if (updatedImageFile.exists()) {
                        updatedImageFile.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(updatedImageFile);
                        // JPEG quality 90 reduces size with little visible loss; if writing fails
                        // the exception is logged, the spinner is hidden and no upload starts.
                        resource.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        G.getHandler().post(() -> progressBar.setVisibility(View.GONE));
                        return;
                    }
                    long sizeKB = updatedImageFile.length() / 1024;
                    // Uploading starts back on the handler because startUpload creates and shows a
                    // dialog.
                    G.getHandler().post(()->{
                        startUpload(progressBar, updatedImageFile, statusButton, imageholder, imageId);
                    });
                }
            }

            // Creates the progress dialog before uploadImage so progress callbacks always have a
            // dialog to update.
            private void startUpload(ProgressBar progressBar, File updatedImageFile, AppCompatImageView statusButton, AppCompatImageView imageholder, int imageId){
                uploadProgressDialog = new ProgressDialog(UserEditActivity.this);
                uploadProgressDialog.setMessage("در حال آماده سازی برای آپلود...");
                uploadProgressDialog.setCancelable(false);
                // Cancelling dismisses the dialog and cancels the request by its "IdImageUpload"
                // tag; the request's onError then hides the progress bar and shows the error
                // state.
                uploadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو آپلود", (uploadProgressDialogInner, i) -> {
                    uploadProgressDialogInner.dismiss();
                    AndroidNetworking.cancel("IdImageUpload");
                });
                // Dismissing only hides the dialog; the upload keeps running and the progress bar
                // stays visible until a callback hides it.
                uploadProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "آپلود در پس زمینه", (uploadProgressDialogInner, i) -> {
                    uploadProgressDialogInner.dismiss();
                });
                uploadProgressDialog.show();
                progressBar.setVisibility(View.VISIBLE);
                // statusButton here carries the avatar view and imageholder the uploaded-status
                // view, and they are passed in that order to uploadImage's imageView and
                // statusButton parameters.
                uploadImage(updatedImageFile, statusButton, imageholder, progressBar, imageId);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cropper's request code is handled; any other request code reaches only the
        // superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult resultSet= CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = resultSet.getUriContent();
                // The cropped image is shown in the avatar right away, before compression and
                // upload finish, and the same Uri is then compressed and uploaded with pickerMode
                // as its image id.
                if (pickerMode == 1) {
                    Glide.with(this).asBitmap().load(resultSet.getUriContent()).circleCrop().into(profileImageView);
                    loadAndCompressImage(profileImageView, resultSet.getUriContent(), uploadedImageView, progressBar, pickerMode);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                resultSet.getError();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Both the avatar image and its label start the same selection flow; the back button
        // simply finishes without saving.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.image:
            case R.id.change_image_text:
                startImageSelection(profileImageView, uploadedImageView, progressBar, imageUri);
                break;
            case R.id.edit_btn:
                validateAndSubmit();
                break;
        }
    }

    @Override
    public void onDestroy() {
        profileImageView = null;
        changeImageText = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
    }
}
