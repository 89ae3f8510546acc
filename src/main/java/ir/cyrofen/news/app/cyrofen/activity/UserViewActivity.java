/*
 * Shows a user's public profile, fetched with a POST that sends the app package name and the
 * user_id from the intent. A shimmer placeholder covers the content until a response arrives. The
 * response listener then fills the name, avatar, biography, gender, birthday, city and age, and
 * lays out the user's images in a grid or shows an empty state. Swipe-to-refresh and the error
 * dialog's retry send the same request again. Clicks open the report dialog, a full-screen avatar
 * view, or the edit screen, which is reachable only on one's own profile. Requests are tagged with
 * the class name so onDestroy can cancel those still pending.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.MainCategoryAdapter;
import app.dialog.ReportDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.custom.SpannedGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Serves both as the log tag and as the network request tag cancelled in onDestroy.
     */
    private static final String tag = UserViewActivity.class.getSimpleName();

    private ImageView avatarImage, editButton, reportButton;
    private ImageView backButton;
    private TextView nameText, biographyText, genderText, birthdayText, cityText, ageText;
    private CoordinatorLayout coordinatorLayout, mainLayout;
    private RecyclerView recyclerView;
    private MainCategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Lets the anonymous listener and lambdas refer to the activity, since this inside them means
     * the listener.
     */
    private final Activity activity = this;
    private String userName;
    private String userId;
    /**
     * Avatar URLs for the full-screen view. The list is cleared on each load, and a non-empty
     * image URL is then added.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private Bundle extras;
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout frameLayout;
    private LinearLayout emptyLayout;
    private AppCompatImageView refreshEmptyImage;
    private TextView refreshEmptyText;
    private Button button;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The edit case only fires for the owner, because its
        // listener is attached only then.
        switch (v.getId()) {
            case R.id.back_btn_post:
                finish();
                break;

            case R.id.report_btn:
                // The dialog reports this profile by userId. It is made non-cancelable after show,
                // so back presses and outside touches do not dismiss it.
                Dialog dialog = new ReportDialog(this, "User Profile", userId);
                dialog.show();
                dialog.setCancelable(false);
                break;

            case R.id.image:
                Intent intent = new Intent(activity, FullScreenViewActivity.class);
                // Passes the avatar URL list, which holds one URL after a load with an avatar and
                // is empty otherwise. userName gives the title, using the fallback label if the
                // name was empty.
                intent.putExtra("pic", images);
                intent.putExtra("titel", userName);
                activity.startActivity(intent);
                break;

            case R.id.edit_btn:
                startActivity(new Intent(this, UserEditActivity.class));
                break;

        }

    }

    /**
     * val selects the parser: only "readUser" is handled, so any other value still hides the
     * placeholder but fills nothing. isForApp is not read.
     */
    private StringRequestListener createResponseListener(boolean isForApp, String val) {
        return new StringRequestListener() {
            // Sends the same request again without re-showing the placeholder, unlike reloadUser.
            private void retry() {
                loadUser();
            }

            @Override
            public void onError(ANError anError) {
                // Loading and refresh indicators stop, but the shimmer keeps running and the
                // content stays hidden until a retry succeeds.
                LoadingDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                G.showRetryDialog(activity, "خطا در اتصال اینترنت", true, this::retry);
            }

            @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "JavascriptInterface"})
            @Override
            public void onResponse(String response) {
                // The placeholder is swapped for the content before parsing. A malformed response
                // therefore reveals the layout with whatever values it held before.
                LoadingDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                try {
                    if ("readUser".equals(val)) {
                        String res = response.toString();

                        JSONObject obj = new JSONObject(res);

                        // Expects a "user" array whose first element has every string field below.
                        // A missing key or empty array throws JSONException, which is caught at
                        // the end, leaving the remaining views untouched.
                        JSONArray responseJArray = obj.getJSONArray("user");
                        JSONObject resp = responseJArray.getJSONObject(0);
                        String name = resp.getString("name");
                        String image = resp.getString("image");
                        String bio = resp.getString("biography");
                        String gender = resp.getString("gender");
                        String birthday = resp.getString("birthday");
                        String city = resp.getString("city");
                        String age = resp.getString("age");

                        ArrayList<String> picArray = new ArrayList<>();
                        JSONArray picJArray = obj.getJSONArray("images");
                        // For example, three URLs give a list of three entries; one URL gives the
                        // URL plus "" (two entries); zero URLs switch to the empty-state layout
                        // with a message and no refresh icon.
                        if (picJArray.length() > 0) {
                            if (picJArray.length() > 1) {
                                for (int i = 0; i < picJArray.length(); i++) {
                                    picArray.add(picJArray.getString(i));
                                }
                            } else {
                                // a single image is followed by an empty entry
                                picArray.add(picJArray.getString(0));
                                picArray.add("");
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            showImages(picArray);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            refreshEmptyText.setText("تصویری پیدا نشد.");
                            refreshEmptyImage.setVisibility(View.GONE);
                            // The top padding of 24 is in pixels, not dp, because setPadding takes
                            // raw pixels.
                            emptyLayout.setPadding(0, 24, 0, 0);
                        }

                        // An empty name is replaced by a fixed anonymous label. The same value is
                        // stored in userName for the full-screen title.
                        if (name.equals("")) {
                            nameText.setText("ناشناس");
                            userName = "ناشناس";
                        } else {
                            nameText.setText(name);
                            userName = name;
                        }

                        // Cleared on every load so a refresh replaces the avatar URL instead of
                        // appending a duplicate.
                        images.clear();
                        if (image.equals("")) {
                            // Both branches load the avatar the same way with the default avatar
                            // as placeholder; only a non-empty URL is recorded in images.
                            Glide.with(getApplicationContext())
                                    .load(image)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.default_avatar)
                                    .into(avatarImage);
                        } else {
                            Glide.with(getApplicationContext())
                                    .load(image)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.default_avatar)
                                    .into(avatarImage);
                            images.add(image);
                        }

                        // An empty biography clears the text view, so a value from an earlier load
                        // does not linger.
                        if (bio.equals("")) {
                            biographyText.setText("");
                        } else {
                            biographyText.setText(bio);
                        }

                        // Gender "0" and "1" map to two fixed labels; anything else, including an
                        // empty string, shows the unknown label.
                        if (gender.equals("0")) {
                            genderText.setText("جنسیت: مرد");
                        } else if (gender.equals("1")) {
                            genderText.setText("جنسیت: خانم");
                        } else {
                            genderText.setText("جنسیت: نامشخص");
                        }

                        // Birthday, city and age follow one rule: an empty value shows the prefix
                        // with the unknown word, otherwise the prefix followed by the value.
                        if (birthday.equals("")) {
                            birthdayText.setText("تاریخ تولد: نامشخص");
                        } else {
                            birthdayText.setText("تاریخ تولد: " + birthday);
                        }

                        if (city.equals("")) {
                            cityText.setText("شهر یا روستا: نامشخص");
                        } else {
                            cityText.setText("شهر یا روستا: " + city);
                        }

                        if (age.equals("")) {
                            ageText.setText("سن کاربری: نامشخص");
                        } else {
                            ageText.setText("سن کاربری: " + age);
                        }
                    }
                } catch (Exception e) {

                    // Any parse or view error is only logged; the user sees the partly filled
                    // layout and no retry prompt.
                    Log.e(tag, "error onResponse : " + e);
                }

            }

        };
    }

    /**
     * Used for the first load and for retry. Unlike reloadUser it does not change visibility,
     * because onCreate has already shown the placeholder.
     */
    private void loadUser() {
        shimmerLayout.startShimmer();
        sendRequest("https://news.example/app-api/user/readUser", buildParams(), createResponseListener(false, "readUser"));
    }

    private void showImages(List<String> images) {
        // Every item gets a 1 by 1 span, so images fill the grid one cell each.
        SpannedGridLayoutManager spannedGridLayoutManager = new SpannedGridLayoutManager(
                position -> new SpannedGridLayoutManager.SpanSize(1, 1), 3, 1);
        recyclerView.setLayoutManager(spannedGridLayoutManager);
        // A new adapter is built on each load, replacing the previous one and its items.
        adapter = new MainCategoryAdapter(activity);
        adapter.addImages(images);
        recyclerView.setAdapter(adapter);
        // Clearing first stops listeners from stacking when showImages runs again after a refresh.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) false means the list is at its bottom. adapter.refresh
                // then runs on every scroll-state change there, not just once.
                if (!recyclerView.canScrollVertically(1)) {
                    adapter.refresh();
                }
            }
        });
    }

    private void setupRefresh() {
        // A pull gesture goes to reloadUser, which hides the content again until the response
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(this::reloadUser);
    }

    private void bindViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Three colours the refresh spinner cycles through.
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.color, R.color.refresh_progress_3);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);

        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer);

        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, RecyclerView.VERTICAL, false);
        avatarImage = (ImageView) findViewById(R.id.image);

        backButton = findViewById(R.id.back_btn_post);
        reportButton = findViewById(R.id.report_btn);
        editButton = findViewById(R.id.edit_btn);

        nameText = (TextView) findViewById(R.id.name);
        biographyText = (TextView) findViewById(R.id.biography);
        genderText = (TextView) findViewById(R.id.gender);
        birthdayText = (TextView) findViewById(R.id.birthday);
        cityText = (TextView) findViewById(R.id.city);
        ageText = (TextView) findViewById(R.id.age);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mainLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_main);
        emptyLayout = findViewById(R.id.linerLayoutEmptyList);
        refreshEmptyImage = findViewById(R.id.refreshEmpty);
        refreshEmptyText = findViewById(R.id.refreshEmptyText);

    }

    /**
     * Reads userId, so it must run after onCreate sets userId from the intent; a missing extra
     * sends a null user_id value.
     */
    private Map<String, String> buildParams() {

        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", userId);
        return params;
    }

    /**
     * Sends the parameters as a form-encoded POST body. The tag lets AndroidNetworking.cancel(tag)
     * drop the request, and the callback receives the raw response string.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener responseCallback) {
        ANRequest.PostRequestBuilder or = AndroidNetworking.post(url);
        or.addBodyParameter(params);
        or.setPriority(Priority.MEDIUM);
        or.setTag(tag);
        or.build().getAsString(responseCallback);
    }

    /**
     * Same request as loadUser, but it first shows the shimmer and hides the content, matching the
     * state onCreate sets up.
     */
    private void reloadUser() {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.INVISIBLE);
        sendRequest("https://news.example/app-api/user/readUser", buildParams(), createResponseListener(false, "readUser"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_view);
        bindViews();
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.INVISIBLE);

        // When the helper's mode flag is true, backgrounds use the night colour and texts turn
        // white; otherwise light backgrounds and the date colour are used.
        if (G.getUserHelper().getMode()) {
            //layout
            frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));

            //text
            nameText.setTextColor(ContextCompat.getColor(this, R.color.white));
            biographyText.setTextColor(ContextCompat.getColor(this, R.color.white));
            genderText.setTextColor(ContextCompat.getColor(this, R.color.white));
            birthdayText.setTextColor(ContextCompat.getColor(this, R.color.white));
            cityText.setTextColor(ContextCompat.getColor(this, R.color.white));
            ageText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            //layout
            frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));

            //text
            nameText.setTextColor(ContextCompat.getColor(this, R.color.date));
            biographyText.setTextColor(ContextCompat.getColor(this, R.color.date));
            genderText.setTextColor(ContextCompat.getColor(this, R.color.date));
            birthdayText.setTextColor(ContextCompat.getColor(this, R.color.date));
            cityText.setTextColor(ContextCompat.getColor(this, R.color.date));
            ageText.setTextColor(ContextCompat.getColor(this, R.color.date));
        }
        //setup Refresh
        setupRefresh();
        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        // The intent must carry extras, or getString fails on null. userId is set here, before
        // loadUser builds its parameters.
        extras = getIntent().getExtras();
        userId = extras.getString("user_id");
        // The edit button is shown and wired only when the viewed id equals the logged-in user's
        // id; the comparison is null-safe.
        if (Objects.equals(G.getUserHelper().getUserId(), userId)) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        } else {
            editButton.setVisibility(View.GONE);
        }

        // This button is never added to a layout, and its id matches no case in onClick.
        button = new Button(this);
        button.setOnClickListener(this);

        // the scroll offset is computed but not used
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                int diff = (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight());
            });
        }
        // Runs last, after userId and every view are ready, since the response handler writes to
        // those views.
        loadUser();

    }

    @Override
    public void onDestroy() {
        // Cancels pending requests with this tag before teardown, so their callbacks do not update
        // views of a destroyed activity.
        AndroidNetworking.cancel(tag);
        super.onDestroy();
    }
}
