/*
 * Shows a paged two-column grid of uploaded images fetched by POST from the server, with
 * pull-to-refresh, an empty-state view and buttons that lead to upload or user pages depending on
 * login. onCreate binds the views, shows the shimmer placeholder and calls reload for the first
 * page. Every request is built by buildParams from the shared page field, so page must be set
 * before loadImages runs. The flag given to createCallback decides whether a response replaces the
 * adapter through setupAdapter or appends to the existing one during load-more. All requests carry
 * TAG so onDestroy can cancel any still pending.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.ImagesAdapter;
import app.network.response.ImagesResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.model.ImageUpload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesAllActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Also used as the request tag, which lets onDestroy cancel every request this screen started.
     */
    private static final String TAG = ImagesAllActivity.class.getSimpleName();

    private final Activity activity = this;

    private ShimmerFrameLayout shimmerLayout;
    private AppCompatImageView emptyRefreshButton, imagesButton;
    private LinearLayout emptyListLayout, sendImageLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ImagesAdapter adapter;
    private ProgressBar progressBar;
    private TextView toolbarTitle;
    private AppCompatImageButton backButton;
    private FloatingActionButton fab;

    /**
     * Zero-based page index sent to the server. loadNextPage raises it before requesting, while
     * refresh and the empty-state retry reset it to 0. onResponse also reads it to tell an empty
     * first page from the end of the list.
     */
    private int page = 0;

    private void initViews() {
        shimmerLayout = findViewById(R.id.shimmer);
        sendImageLayout = findViewById(R.id.send_image_layout);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.back_btn);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        fab = findViewById(R.id.fab);
        emptyListLayout = findViewById(R.id.linerLayoutEmptyList);
        emptyRefreshButton = findViewById(R.id.refreshEmpty);
        imagesButton = findViewById(R.id.images_btn);
    }

    /**
     * Posts parm as form fields and hands the raw body or error to responseCallback. The MEDIUM
     * priority and the tag are attached before build().
     */
    private void loadImages(Map<String, String> parm, StringRequestListener responseCallback) {

        ANRequest.PostRequestBuilder anLoad = AndroidNetworking.post("https://www.news-portal.example/app-api/images/readUploadedImages");
        anLoad.addBodyParameter(parm);
        anLoad.setPriority(Priority.MEDIUM);
        anLoad.setTag(TAG);
        anLoad.build().getAsString(responseCallback);

    }

    /**
     * Reads page at call time, so callers change page first; for example, after two load-more
     * triggers page is 2 and the body carries "page"="2" along with the package name and device
     * id.
     */
    private Map<String, String> buildParams() {
        Map<String, String> parm = new HashMap<>();
        parm.put("Package", G.getContext().getPackageName());
        parm.put("page", String.valueOf(page));
        parm.put("android_id", G.deviceId);
        return parm;
    }

    /**
     * Invoked by LoadMoreHelper when the grid nears its end. page is raised before the params are
     * built so the next page is requested, and refresh=false makes the response append instead of
     * replacing. The progress bar is hidden again in onResponse or onError.
     */
    private void loadNextPage() {
        page += 1;
        progressBar.setVisibility(View.VISIBLE);
        loadImages(buildParams(), createCallback(false));
    }

    /**
     * Pull-to-refresh handler: hides the grid behind the shimmer, empties the adapter and requests
     * page 0 with refresh=true so the response builds a new adapter.
     */
    private void refresh() {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        page = 0;
        if (adapter != null) {
            adapter.clearUploads();
        }
        loadImages(buildParams(), createCallback(true));
    }

    /**
     * refresh selects replace (true) or append (false) for the response. The retry helpers are
     * members of the listener itself, so the this:: references below point to them rather than to
     * the activity.
     */
    private StringRequestListener createCallback(boolean refresh) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Both loading indicators are stopped before any dialog is shown.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // A non-zero code means the server answered with an HTTP status; for example, 500
                // shows the server-error text with 500 and retries with the same refresh mode.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(activity, "خطا در سرور( خطا " + anError.getErrorCode() + ")", true, this::retryWithRefresh);
                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(activity, getString(R.string.error_conction_internet), true, this::retryAfterConnectionError);
                } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    G.showRetryDialog(activity, "خطای غیر منتظره رخ داد", true, this::retryAfterUnknownError);
                }
            }

            // Keeps the current page and refresh flag, so a failed load-more retries the same page
            // and appends again.
            private void retryWithRefresh() {
                swipeRefresh.setRefreshing(true);
                loadImages(buildParams(), createCallback(refresh));
            }

            // Restores the shimmer state and reloads with refresh=true at the current page value.
            private void retryAfterConnectionError() {
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                reload();
            }

            private void retryAfterUnknownError() {
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                reload();
            }

            @Override
            public void onResponse(String response) {
                swipeRefresh.setRefreshing(false);
                try {
                    ImagesResponse imagesResponse = G.getGson().fromJson(response, ImagesResponse.class);

                    // A true error flag is treated as "this page holds no images".
                    boolean isEmpty = imagesResponse.getErrorImageUpload();
                    if (!isEmpty) {
                        // Only a non-empty page changes the list. If a load-more page arrives
                        // while adapter is still null, it is dropped.
                        if (refresh) {
                            setupAdapter(imagesResponse.getImageUpload());
                        } else {
                            if (adapter != null) {
                                adapter.addUploads(imagesResponse.getImageUpload());
                            }
                        }
                    }

                    // The empty layout appears only for an empty first page; an empty later page,
                    // for example page 3, just marks the end and leaves the grid as it is.
                    if (isEmpty && page == 0) {
                        emptyListLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyListLayout.setVisibility(View.GONE);
                    }

                    // On any parsed response the placeholders give way to the grid and the upload
                    // button.
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    G.showRetryDialog(activity, getString(R.string.error_conction_internet), true, this::retryAfterParseError);
                }
            }

            private void retryAfterParseError() {
                ImagesAllActivity.this.reload();
            }
        };
    }

    /**
     * Requests with refresh=true at the current page value; from onCreate that is page 0.
     */
    private void reload() {
        loadImages(buildParams(), createCallback(true));
    }

    /**
     * Builds a new adapter and layout manager on every call. Load-more is only hooked up once a
     * first page has arrived, and each call replaces the previous LoadMoreHelper on the
     * RecyclerView.
     */
    private void setupAdapter(List<ImageUpload> imageUploadList) {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // The field is replaced so that later load-more appends go to this new adapter.
        adapter = new ImagesAdapter(activity);
        adapter.addUploads(imageUploadList);
        recyclerView.setAdapter(adapter);

        // Wires scrolling near the end to loadNextPage, so a further page is asked for only after
        // a first page exists.
        new LoadMoreHelper().attach(recyclerView, this::loadNextPage);
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(() -> refresh());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                activity.finish();
                break;
            // Empty-state retry: the same reset as refresh, plus hiding the empty layout before
            // page 0 is requested again.
            case R.id.refreshEmpty:
                emptyListLayout.setVisibility(View.GONE);
                page = 0;
                if (adapter != null) {
                    adapter.clearUploads();
                }
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                reload();
                break;
            case R.id.send_image_layout:
            // Both upload entry points behave the same: a logged-in user opens ImagesAddActivity,
            // anyone else gets the login screen.
            case R.id.fab:
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(activity, ImagesAddActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case R.id.images_btn:
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(this, UserManageActivity.class);
                    // The "images" extra tells UserManageActivity which section to open.
                    intent.putExtra("myFragment", "images");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_all);

        initViews();

        // A true mode flag selects the night background colour, false the light one.
        if (G.getUserHelper().getMode()) {
            swipeRefresh.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
        } else {
            swipeRefresh.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
        }

        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        // The optional "TitelCat" extra becomes the toolbar title; without extras the layout's own
        // title stays.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String titelCat = bundle.getString("TitelCat");
            toolbarTitle.setText(titelCat);
        }

        setupRefresh();

        emptyRefreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendImageLayout.setOnClickListener(this);
        fab.setOnClickListener(this);
        imagesButton.setOnClickListener(this);

        reload();
    }

    @Override
    public void onDestroy() {
        page = 0;
        // Pending requests end in onError with the cancelled detail, which that branch skips
        // without a dialog.
        AndroidNetworking.cancel(TAG);
        super.onDestroy();
    }
}
