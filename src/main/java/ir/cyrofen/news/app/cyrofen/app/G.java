/*
 * Holds app-wide state and helpers as static members, set up once by the Application's onCreate
 * and then read from anywhere in the app. The onCreate method stores the application context,
 * handler, inflater, Gson and device id, and it must run before the lazy helper getters are
 * called, because they build their objects from that context. Static utilities cover view
 * animations, drawable comparison, MIME lookup, creation of media folders under external storage,
 * and dialogs. The retry and manage-ads dialogs share one click timestamp, which limits how often
 * their buttons act.
 */
package ir.cyrofen.news.app.cyrofen.app;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import com.androidnetworking.AndroidNetworking;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserManageActivity;
import ir.cyrofen.news.app.cyrofen.helper.AdminDatabase;
import ir.cyrofen.news.app.cyrofen.helper.AdminLoginPrefs;
import ir.cyrofen.news.app.cyrofen.helper.HelperPrefs;
import ir.cyrofen.news.app.cyrofen.helper.PrayerTimesPrefs;
import ir.cyrofen.news.app.cyrofen.helper.UserSession;
import ir.cyrofen.news.app.cyrofen.helper.WebViewAnimator;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

public class G extends Application {

    public static final String TAG = G.class.getSimpleName();
    /**
     * Folders for downloaded video, image and audio files and temporary files, all under the root
     * of public external storage; the create*Directory methods make them on disk.
     */
    public static final File videoDir = new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/Zarand Video/");
    public static final File imageDir = new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/Zarand Image/");
    public static final File audioDir = new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/Zarand Audio/");
    public static final File tempDir = new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/temp/");
    public static final File downloadDir = new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/Zarand File/");

    /**
     * The device's ANDROID_ID, read in onCreate; null until then.
     */
    public static String deviceId;
    /**
     * Set through setActivity and returned by getCurrentActivity and getContext; it stays set
     * until it is replaced.
     */
    private static Activity activity;
    private static Context appContext;
    private static Handler handler;
    private static Gson gson;
    private static LayoutInflater layoutInflater;
    private static UserSession userHelper;
    private static HelperPrefs cacheHelper;
    private static PrayerTimesPrefs appHelper;
    private static AdminLoginPrefs sessionHelper;
    private static AdminDatabase themeHelper;
    /**
     * Elapsed-realtime time of the last accepted dialog tap, shared by every debounced button in
     * this class.
     */
    private static long lastClickTime = 0;



    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/Zarand File/");
        new File(Environment.getExternalStoragePublicDirectory(""), "/CyroFen/");
    }

    // Initializes the networking library with a shared OkHttp client.
    private static void setupHttpClient(Context applicationContext) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // System property api.base (e.g. http://127.0.0.1:8080), when set, sends every request there, keeping path and query.
            String apiBase = System.getProperty("api.base");
            if (apiBase != null) {
                okhttp3.HttpUrl base = okhttp3.HttpUrl.get(apiBase);
                builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build()));
            }
            OkHttpClient okHttpClient = builder.build();
            AndroidNetworking.initialize(applicationContext, okHttpClient);
        } catch (Exception e) {
            // Wrapping the failure makes a setup error stop app start-up instead of being silently
            // swallowed.
            throw new RuntimeException(e);
        }
    }

    public static void setActivity(Activity activity1) {
        activity = activity1;
    }

    /**
     * Moves the view down by its own height over one second, speeding up as it goes; visibility is
     * not changed, and a view not yet laid out has height 0, so it does not move.
     */
    public static void slideOut(View myView) {
        myView.animate().translationY(myView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).setDuration(1000).start();
    }

    public static void slideIn(View myView) {
        // Returns the view to its laid-out position while slowing down; it is made visible at once
        // so the slide can be seen.
        myView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).setDuration(1000).start();
        myView.setVisibility(View.VISIBLE);
    }

    // Opens a panel to the height its content needs.
    public static void expand(View view) {
        WebViewAnimator.animateToMeasuredHeight(view, 300);
    }

    // Closes a panel to no height.
    public static void collapse(View view) {
        WebViewAnimator.animateHeight(view, 300, 0);
    }

    // Creates the directory under external storage and marks it with a .nomedia entry.
    private static String ensureHiddenDirectory(String relativeLocation) throws IOException {
        // The relative path is joined by string concatenation, so it must start with a slash, as
        // every caller's path does.
        File root = Environment.getExternalStoragePublicDirectory("");
        File dir = new File(root.getAbsolutePath() + relativeLocation);
        if (!dir.exists()) {
            File nomedia = new File(dir.getAbsolutePath() + "/.nomedia");
            dir.mkdirs();
            nomedia.createNewFile();
        }
        // The absolute path is returned whether or not the folder already existed.
        return dir.getAbsolutePath();
    }

    private static String ensureDirectory(String relativeLocation) throws IOException {
        File root = Environment.getExternalStoragePublicDirectory("");
        File dir = new File(root.getAbsolutePath() + relativeLocation);
        if (!dir.exists()) {
            File nomedia = new File(dir.getAbsolutePath());
            nomedia.mkdirs();
            nomedia.createNewFile();
        }
        return dir.getAbsolutePath();
    }

    public static void shake(View view) {
        // Rotates 5 degrees one way, then the other, and back to rest; with 4 repeats the 100 ms
        // run plays 5 times, about 500 ms in all.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 5f, 0f, -5f, 0f);
        objectAnimator.setRepeatCount(4);
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }

    @SuppressLint({"NewApi", "UseCompatLoadingForDrawables"})
    public static boolean isSameDrawable(Context context, ImageView imageView, int drawableId) {
        // Any missing input, or an image view with no drawable, counts as not matching instead of
        // throwing.
        if (context == null) {
            return false;
        }
        if (imageView == null) {
            return false;
        }
        if (imageView.getDrawable() == null) {
            return false;
        }
        Drawable.ConstantState constantState;
        // API 21 and later load the drawable with the context's theme; older devices use the
        // overload that has no theme.
        if (Build.VERSION.SDK_INT >= 21) {
            constantState = context.getResources().getDrawable(drawableId, context.getTheme()).getConstantState();
        } else {
            constantState = context.getResources().getDrawable(drawableId).getConstantState();
        }
        // Compares constant states by reference, so it matches only when the view's drawable
        // shares the same state instance that loading the resource id gives.
        if (imageView.getDrawable().getConstantState() == constantState) {
            return true;
        }
        return false;
    }

    public static void createAudioDirectory() {
        try {
            ensureDirectory("/CyroFen/Zarand Audio/");
        } catch (IOException e) {
            // Failures are only printed, so callers cannot tell whether the folder now exists.
            e.printStackTrace();
        }
    }

    public static void createImageDirectory() {
        try {
            ensureDirectory("/CyroFen/Zarand Image/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createVideoDirectory() {
        try {
            ensureDirectory("/CyroFen/Zarand Video/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createDownloadDir() {
        try {
            ensureDirectory("/CyroFen/Zarand File/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createTempDirectory() {
        try {
            // Only the temp folder goes through the .nomedia variant; the audio, image and video
            // folders use ensureDirectory.
            ensureHiddenDirectory("/CyroFen/temp/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showInfoDialog(Activity activity, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        // The text is wrapped in a span carrying the IRAN-Sans typeface, so the dialog shows it in
        // that font whatever the theme font is.
        Typeface typeface = FontLoader.getInstance(activity, "fonts/IRAN-Sans.ttf").getTypeface();
        CharSequence spannable = FontSpanHelper.applyTypeface(typeface, text);
        builder.setMessage(spannable);
        builder.setPositiveButton("متوجه شدم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The only button just closes the dialog; nothing else is run.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void showRetryDialog(Activity activity, String title, boolean finishOnCancel, RetryCallback retryCallback) {
        try {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitle(title);
            sweetAlertDialog.setConfirmText("تلاش مجدد");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Debounce: a tap less than 300 ms after the last accepted tap is ignored. For
                    // example, with the last tap at 10,000 ms a tap at 10,250 is dropped, but one
                    // at 10,300 passes because 300 is not less than 300.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The callback runs before the dialog closes, so a retry that shows a new
                    // dialog overlaps this one while it animates out.
                    retryCallback.onRetry();
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            sweetAlertDialog.setCancelText(" بیخیال ");
            sweetAlertDialog.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Cancel ends the calling activity only when finishOnCancel is set; otherwise
                    // it only closes the dialog.
                    if (finishOnCancel) {
                        activity.finish();
                    }
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            // Back and outside taps do nothing, so the user has to choose retry or cancel.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and not passed on, so
            // the caller is never told that nothing appeared.
            Log.e(TAG, "dialogConction: ", e);
        }
    }

    public static void showWarningDialog(Activity activity, String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitle(title);
        // Empty content leaves the dialog with only a title; null content throws
        // NullPointerException at this check.
        if (!content.equals("")) {
            sweetAlertDialog.setContentText(content);
        }
        sweetAlertDialog.setConfirmText("متوجه شدم");
        // Unlike the retry dialog, this one can be closed with back or an outside tap.
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.show();
    }

    public static void showSuccessDialog(Activity activity, String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.setTitle(title);
        // Same empty-content rule as showWarningDialog: an empty string means no body text, and
        // null throws.
        if (!content.equals("")) {
            sweetAlertDialog.setContentText(content);
        }
        sweetAlertDialog.setConfirmText("متوجه شدم");
        sweetAlertDialog.show();
    }

    // A plain message dialog with a title and, when not empty, a message.
    public static void showMessageDialog(Activity activity, String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitle(title);
        if (!content.equals("")) {
            sweetAlertDialog.setContentText(content);
        }
        sweetAlertDialog.setConfirmText("متوجه شدم");
        sweetAlertDialog.show();
    }

    public static void showManageAdsDialog(Activity activity, String title, String content) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);
        if (!content.equals("")) {
            sweetAlertDialog.setContentText(content);
        }
        sweetAlertDialog.setTitle(title);
        sweetAlertDialog.setConfirmText("مدیریت آگهی ها ");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Opens the user management screen with myFragment set to ads in a new task, then
                // closes the dialog and ends the calling activity.
                Intent intent = new Intent(activity, UserManageActivity.class);
                intent.putExtra("myFragment", "ads");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                sweetAlertDialog.cancel();
                activity.finish();
            }
        });
        sweetAlertDialog.setCancelText("بستن");
        sweetAlertDialog.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // This button has no debounce check; it closes the dialog and also ends the
                // activity, so both buttons leave the current screen.
                sweetAlertDialog.dismissWithAnimation();
                activity.finish();
            }
        });
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    public static Activity getCurrentActivity() {
        return activity;
    }

    public static AdminDatabase getThemeHelper() {
        // Built only once appContext exists: it returns null before onCreate, and a later call
        // creates and caches the instance. The other helper getters work the same way.
        if (themeHelper == null) {
            if (appContext != null) {
                themeHelper = new AdminDatabase(appContext);
            }
        }
        return themeHelper;
    }

    public static Gson getGson() {
        return gson;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public static String getMimeType(String url) {
        // Only the extension is used, for example a.bmp gives bmp; an unknown extension or none
        // gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The mapping can report BMP files as image/x-ms-bmp, which is rewritten to image/bmp so
        // callers see a single type.
        if ("image/x-ms-bmp".equals(type))
            type = "image/bmp";
        return type;
    }

    public static Context getContext() {
        // Prefers the last activity passed to setActivity, falling back to the application
        // context; both are null before onCreate.
        if (activity != null)
            return activity;
        else
            return appContext;
    }

    public static PrayerTimesPrefs getAppHelper() {
        if (appHelper == null) {
            if (appContext != null) {
                appHelper = new PrayerTimesPrefs(appContext);
            }
        }
        return appHelper;
    }

    public static UserSession getUserHelper() {
        if (userHelper == null) {
            if (appContext != null) {
                userHelper = new UserSession(appContext);
            }
        }
        return userHelper;
    }

    public static HelperPrefs getCacheHelper() {
        if (cacheHelper == null) {
            if (appContext != null) {
                cacheHelper = new HelperPrefs(appContext);
            }
        }
        return cacheHelper;
    }

    public static AdminLoginPrefs getSessionHelper() {
        if (sessionHelper == null) {
            if (appContext != null) {
                sessionHelper = new AdminLoginPrefs(appContext);
            }
        }
        return sessionHelper;
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate() {
        super.onCreate();
        FirebaseAnalytics.getInstance(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        // Set before anything else reads it, because the lazy helper getters need it to build
        // their instances.
        appContext = getApplicationContext();
        // ANDROID_ID is read as-is; it is not hashed or stored elsewhere here.
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Application.onCreate runs on the main thread, so this handler posts work to the main
        // looper.
        handler = new Handler();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        layoutInflater = LayoutInflater.from(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object o = TransitionInflater.from(appContext);
        }
        // The shared HTTP client is set up before onCreate returns, so it exists before any
        // activity starts.
        setupHttpClient(getApplicationContext());
        gson = new Gson();
    }

    /**
     * Given to showRetryDialog and run when its retry button passes the debounce check.
     */
    public interface RetryCallback {
        void onRetry();
    }
}
