/*
 * Shows one uploaded image with its uploader, date, view, like and comment counts, description,
 * recommended posts and threaded comments. onCreate themes the views for night or light mode,
 * wires the listeners and posts a read request. The read callback fills the views, then posts a
 * visit request and, unless the comment count is "0", the first comments page. Every request goes
 * through requestApi, which shows a shimmer and hides the content until the shared callback from
 * createResponseCallback restores it; that callback switches on a type string. Reaching the bottom
 * of the nested scroll view pages through comments using the pagination fields, which refreshItem
 * resets, while likes change the counter text locally and post to the server without reading the
 * reply.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.cyrofen.app.R;
import app.adapter.CommentsAdapter3;
import app.adapter.PostsAdapter2;
import app.network.response.CommentsResponse;
import app.network.response.ImagesResponse;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import app.dialog.AddCommentDialog;
import app.dialog.ReportDialog;
import ir.cyrofen.news.app.cyrofen.helper.FixAppBarLayoutBehavior;
import ir.cyrofen.news.app.cyrofen.model.Comments;
import ir.cyrofen.news.app.cyrofen.model.DataModalComment;
import ir.cyrofen.news.app.cyrofen.model.ImageUpload;
import ir.cyrofen.news.app.cyrofen.model.Level;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick can dispatch by view id for most clickable views; the
 * like layout and the image get their own handlers in onCreate.
 */
public class ImagesSingleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * All four endpoints receive form-encoded POST bodies; read, visit and comments use maps from
     * buildBaseParams or buildCommentsParams, while likes use their own keys in sendLikeRequest.
     */
    private static final String API_IMAGE_READ = "https://www.news-portal.example/app-api/images/readUploadedImage";
    private static final String API_IMAGE_COMMENT_GET = "https://www.news-portal.example/app-api/comment/readComments";
    private static final String API_IMAGE_VISIT = "https://www.news-portal.example/app-api/images/insertViewUploadedImage";
    private static final String API_IMAGE_LIKE = "https://www.news-portal.example/app-api/images/insertNewLikeImage";

    // this activity, used as context
    private final Activity activity = this;

    // bundle data from intent
    private Bundle intentExtras;
    /**
     * Replaced in onCreate by the "image_id" extra before any request is built; it is sent as
     * IdImageUpload and handed to the comment and report dialogs.
     */
    private String imageId = "-1";
    /**
     * Gets the image URL from each successful read and is passed whole to the full-screen viewer;
     * refreshItem clears it so a refresh does not add the same URL twice.
     */
    private final ArrayList<String> imageUrls = new ArrayList<>();
    private String description;
    private String userId;
    /**
     * Set from the server's like field on each read, then flipped locally by every like toggle; it
     * decides whether the next toggle adds or subtracts one from the counter.
     */
    private boolean liked;

    // layout views
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;

    /**
     * Holds the scrollable content; requestApi hides it while a request runs and the response
     * callback shows it again.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private ShimmerFrameLayout shimmerLayout;

    private ImageView backButton;
    private ImageView reportButton;

    /**
     * Its scroll listener drives comment paging in onCommentsScrolled.
     */
    private NestedScrollView nestedScrollView;
    private ImageView userImage;
    private TextView userName;
    private ConstraintLayout detailsLayout;
    private ConstraintLayout userLayout;
    private LinearLayout dateLayout;
    private TextView dateText;
    private ImageView dateIcon;
    private LinearLayout commentLayout;
    private ImageView commentIcon;
    private TextView commentCount;
    private LinearLayout viewLayout;
    private ImageView viewIcon;
    private TextView viewCount;
    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCount;
    private TextView descriptionText;
    private ImageView image;
    /**
     * Heart overlay on the image; it starts INVISIBLE and is only shown while playLikeAnimation
     * runs.
     */
    private ImageView likeOnImage;

    private RecyclerView recommendedRecyclerView;
    private TextView commentsEmptyText;
    private RecyclerView commentsRecyclerView;
    private ProgressBar commentsProgressBar;
    /**
     * Hidden by requestApi during every request and shown again when a response arrives.
     */
    private FloatingActionButton commentButton; // type reference to Floating Action Button widget
    private LinearLayout sendImageLayout;

    // adapters and layout manager
    private PostsAdapter2 recommendedAdapter;
    private CommentsAdapter3 commentsAdapter;
    /**
     * Created once in bindViews and shared: showComments attaches it, and onCommentsScrolled reads
     * the last visible position from it.
     */
    private RtlGridLayoutManager commentsLayoutManager;

    // comments pagination control
    private int commentsTotal;
    /**
     * Item count when the last page was requested; the paging check requires the current count to
     * exceed it.
     */
    private int previousCommentsTotal;
    /**
     * Set after a page is requested and cleared once the count check passes again.
     */
    private boolean loadingComments;
    /**
     * Set when any comments response reports an error and stays set until refreshItem; while set,
     * no further page is requested.
     */
    private boolean noMoreComments;
    /**
     * Starts at 0 for the first comments request and is incremented before each later page
     * request.
     */
    private int commentsPage = 0;
    private int lastVisiblePosition;

    // global flags
    private static final String TAG = ImagesSingleActivity.class.getSimpleName();
    /**
     * Lets the read callback request the first comments page only once per load; refreshItem sets
     * it back so a pull-to-refresh fetches comments again.
     */
    private boolean firstCommentsLoad = true;

    // handles like gesture
    private GestureDetector gestureDetector;

    // show like animation on screen
    private void playLikeAnimation() {
        // Plays a scale animation from resources plus two 500 ms fades on the overlay; the overlay
        // is made visible for them and set back to INVISIBLE at the end, the state onCreate gives
        // it.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.like_scale);
        Animation animation2 = new AlphaAnimation(0f, 1f);
        animation2.setDuration(500);
        likeOnImage.setVisibility(View.VISIBLE);
        likeOnImage.startAnimation(animation2);
        likeOnImage.startAnimation(animation);

        Animation animation3 = new AlphaAnimation(1f, 0f);
        animation3.setDuration(500);
        likeOnImage.startAnimation(animation3);
        likeOnImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated layout; it also
     * builds the one-column vertical layout manager that the comments list and the paging code
     * share.
     */
    private void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        shimmerLayout = findViewById(R.id.shimmer);
        FrameLayout frameLayout = findViewById(R.id.frame_layout);
        CoordinatorLayout coordinatorLayoutMain = findViewById(R.id.coordinator_layout_main);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back_btn);
        reportButton = findViewById(R.id.report_btn);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Colors cycled by the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.color,
                R.color.refresh_progress_3
        );
        commentsLayoutManager = new RtlGridLayoutManager(G.getContext(), 1, RecyclerView.VERTICAL, false);

        nestedScrollView = findViewById(R.id.nested_scroll_view);
        userImage = findViewById(R.id.user_image);
        userName = findViewById(R.id.name);
        View borderLine = findViewById(R.id.border_line);
        detailsLayout = findViewById(R.id.details_constraint_layout);
        dateLayout = findViewById(R.id.date_layout);
        dateText = findViewById(R.id.date_text);
        dateIcon = findViewById(R.id.date_icon);
        commentLayout = findViewById(R.id.comment_layout);
        commentIcon = findViewById(R.id.comment_icon);
        commentCount = findViewById(R.id.comment_count);
        viewLayout = findViewById(R.id.view_layout);
        viewIcon = findViewById(R.id.view_icon);
        viewCount = findViewById(R.id.view_count);
        likeLayout = findViewById(R.id.like_layoutx);
        likeIcon = findViewById(R.id.like_icon);
        likeCount = findViewById(R.id.like_count);
        descriptionText = findViewById(R.id.description);
        image = findViewById(R.id.image);
        likeOnImage = findViewById(R.id.like_on_image);
        recommendedRecyclerView = findViewById(R.id.recommended_images_recycler_view);
        commentsEmptyText = findViewById(R.id.comments_empty_text);
        commentsRecyclerView = findViewById(R.id.comments_recycler_view);
        commentsProgressBar = findViewById(R.id.comments_progress_bar);
        commentButton = findViewById(R.id.comment_btn); // initialised the Floating Action Button
        userLayout = findViewById(R.id.user_constraint_layout);
        sendImageLayout = findViewById(R.id.send_image_layout);
    }

    /**
     * Carries the package name, the image id and the device id; the read and visit requests send
     * exactly these three keys.
     */
    private Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("IdImageUpload", imageId);
        params.put("android_id", G.deviceId);
        return params;
    }

    /**
     * Adds the page number to the base keys, plus "start" only when startLoad is true or the page
     * is 0. For example, the first load with startLoad true on page 0 sends start=true, a scroll
     * load of page 1 sends no start key, and a page-0 call with false sends start=false.
     */
    private Map<String, String> buildCommentsParams(boolean startLoad) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("IdImageUpload", imageId);
        params.put("android_id", G.deviceId);
        params.put("page", String.valueOf(commentsPage));
        if (startLoad || commentsPage == 0) {
            params.put("start", String.valueOf(startLoad));
        }
        return params;
    }

    /**
     * Hides the content and comment button and starts the shimmer before posting, so the callback
     * must restore them. Tagging each request with TAG lets onDestroy cancel them all at once.
     */
    private void requestApi(String url, Map<String, String> params, StringRequestListener callback) {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE); // hide comment button during network request

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }

    // handles like button click
    private void toggleLike(View v) {
        if (!liked) {
            playLikeAnimation();
            sendLikeRequest(imageId, G.deviceId);
            likeIcon.setColorFilter(getResources().getColor(R.color.red));
            likeOnImage.setColorFilter(getResources().getColor(R.color.red));
            // The counter text must hold a plain integer, as set from the read response; for
            // example "12" becomes "13" when liking.
            String alike = String.valueOf(Integer.parseInt(likeCount.getText().toString()) + 1);
            likeCount.setText(alike);
            liked = true;
        } else {
            playLikeAnimation();
            sendLikeRequest(imageId, G.deviceId);
            // getMode true selects the night icon color, the same check used for theming in
            // onCreate.
            if (G.getUserHelper().getMode()) {
                likeIcon.setColorFilter(getResources().getColor(R.color.icons_night));
                likeOnImage.setColorFilter(getResources().getColor(R.color.icons_night));
            } else {
                likeIcon.setColorFilter(getResources().getColor(R.color.icons));
                likeOnImage.setColorFilter(getResources().getColor(R.color.icons));
            }
            // Unliking subtracts one, so "13" goes back to "12".
            String alike = String.valueOf(Integer.parseInt(likeCount.getText().toString()) - 1);
            likeCount.setText(alike);
            liked = false;
        }
    }

    // handles comments scroll for pagination
    private void onCommentsScrolled(NestedScrollView v, int newX, int newY, int oldX, int oldY) {
        if (newY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
            if (commentsAdapter != null) {
                // Worked case: 10 items, previousCommentsTotal 0 and the last visible position 9.
                // Since 9 > 7 and 10 > 0, page 1 is requested and previousCommentsTotal becomes
                // 10. A second bottom hit before the reply pulls previousCommentsTotal back to 7
                // and clears loadingComments, but the visible progress bar blocks a second
                // request.
                commentsTotal = commentsAdapter.getItemCount();
                lastVisiblePosition = commentsLayoutManager.findLastVisibleItemPosition();
                // If the list has not grown since the last request, the stored total is pulled
                // three below the current count so the later growth check can pass again.
                if (previousCommentsTotal >= commentsTotal) {
                    previousCommentsTotal = commentsTotal - 3;
                }
                // Lists of three items or fewer never page.
                if (commentsTotal > 3) {
                    if (previousCommentsTotal <= commentsTotal && loadingComments) {
                        loadingComments = false;
                    }
                    // Loads the next page only when the last visible row is within the final three
                    // positions.
                    if (!loadingComments && lastVisiblePosition > commentsTotal - 3) {
                        if (commentsTotal > previousCommentsTotal) {
                            // The visible progress bar acts as an in-flight guard. noMoreComments
                            // stays set once any comments response reports an error, until
                            // refreshItem clears it.
                            if (commentsProgressBar.getVisibility() == View.GONE && !noMoreComments) {
                                commentsPage++;
                                commentsProgressBar.setVisibility(View.VISIBLE);
                                requestApi(API_IMAGE_COMMENT_GET, buildCommentsParams(false), createResponseCallback(false, "getItemComments"));
                            }
                            loadingComments = true;
                            previousCommentsTotal = commentsTotal;
                        }
                    }
                }
            }
        }
    }

    // reset lists and reload content
    private void refreshItem() {
        firstCommentsLoad = true;
        commentsEmptyText.setVisibility(View.GONE);
        imageUrls.clear();
        if (commentsAdapter != null) commentsAdapter.clearComments();
        if (recommendedAdapter != null) recommendedAdapter.clearPosts();
        commentsPage = 0;
        noMoreComments = false;
        previousCommentsTotal = 0;
        loadingComments = false;
        requestApi(API_IMAGE_READ, buildBaseParams(), createResponseCallback(false, "getItem"));
    }

    /**
     * commentsHaveShown true means the comments in the reply replace the list through
     * showComments; false appends them to the current adapter. The type is "getItem",
     * "getItemComments" or "addVisit" and selects both the response branch and the retry on error.
     */
    private StringRequestListener createResponseCallback(boolean commentsHaveShown, String type) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Stops every loading indicator before any retry dialog appears.
                LoadingDialog.dismiss();
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                commentsProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A failed comments request retries only the comments, with the same flags. A
                // failed visit request is not retried. Any other failure retries the whole image
                // read.
                if (type.equals("getItemComments")) {
                    G.showRetryDialog(activity, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", false, () -> {
                        commentsProgressBar.setVisibility(View.GONE);
                        requestApi(API_IMAGE_COMMENT_GET, buildCommentsParams(commentsHaveShown), createResponseCallback(commentsHaveShown, "getItemComments"));
                    });
                } else if (!type.equals("addVisit")) {
                    G.showRetryDialog(activity, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", true, () -> requestApi(API_IMAGE_READ, buildBaseParams(), createResponseCallback(false, "getItem")));
                }
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                // Any exception while handling a reply, such as a missing field or an empty list,
                // is swallowed here, and the UI restore after the try block still runs.
                try {
                    switch (type) {
                        case "getItem":

                            // A reply with the error flag set leaves the views as they are.
                            ImagesResponse imagesResponse = G.getGson().fromJson(response, ImagesResponse.class);
                            if (!imagesResponse.getError()) {
                                if (imagesResponse.getPosts() != null) {
                                    showRecommended(imagesResponse.getPosts());
                                }

                                // Only the first upload in the reply is shown.
                                ImageUpload imageUpload = imagesResponse.getImageUpload().get(0);
                                userId = imageUpload.getUserId();

                                // Any like value other than "0", null included, counts as already
                                // liked.
                                if (!Objects.equals(imageUpload.getLike(), "0")) {
                                    likeIcon.setColorFilter(getResources().getColor(R.color.red));
                                    liked = true;
                                } else {
                                    if (G.getUserHelper().getMode()) {
                                        likeIcon.setColorFilter(getResources().getColor(R.color.icons_night));
                                    } else {
                                        likeIcon.setColorFilter(getResources().getColor(R.color.icons));
                                    }
                                    liked = false;
                                }

                                // Shows only the part after the first comma; for example "a,b"
                                // shows "b". A value without a comma throws and the catch skips
                                // every later step.
                                dateText.setText(imageUpload.getDate().split(",")[1]);
                                viewCount.setText(imageUpload.getViewCount());
                                likeCount.setText(imageUpload.getLikeCount());
                                commentCount.setText(imageUpload.getCommentCount());
                                description = imageUpload.getDescription();

                                imageUrls.add(imageUpload.getImage());
                                descriptionText.setText(imageUpload.getDescription());
                                userName.setText(imageUpload.getUserName());
                                Glide.with(getApplicationContext()).load(imageUpload.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
                                // The uploader image is loaded only for .jpg or .png URLs; any
                                // other value leaves the layout's default image.
                                if (imageUpload.getUserImage().endsWith(".jpg") || imageUpload.getUserImage().endsWith(".png")) {
                                    Glide.with(activity).load(imageUpload.getUserImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(userImage);
                                }
                                // Posted after every successful read, refreshes included; it goes
                                // through requestApi, so the shimmer shows again until its reply
                                // comes back.
                                requestApi(API_IMAGE_VISIT, buildBaseParams(), createResponseCallback(false, "addVisit"));
                                // A count of "0" shows the empty text and skips the comments
                                // request.
                                if (imageUpload.getCommentCount().equals("0") && imageUpload.getCommentCount() != null) {
                                    commentsEmptyText.setVisibility(View.VISIBLE);
                                } else if (firstCommentsLoad) {
                                    commentsProgressBar.setVisibility(View.VISIBLE);
                                    // Requests page 0 with start=true, and its reply replaces the
                                    // list because commentsHaveShown is true.
                                    requestApi(API_IMAGE_COMMENT_GET, buildCommentsParams(true), createResponseCallback(true, "getItemComments"));
                                    firstCommentsLoad = false;
                                }
                            }
                            break;
                        case "getItemComments":

                            CommentsResponse commentsResponse = G.getGson().fromJson(response, CommentsResponse.class);
                            if (!commentsResponse.getErrorComments()) {
                                // A first-load reply rebuilds the list; a paging reply is appended
                                // to the existing adapter.
                                if (commentsHaveShown) {
                                    showComments(commentsResponse.getComments());
                                } else if (commentsAdapter != null) {
                                    // process load more comments
                                    List<Comments> levelOneComments = new ArrayList<>();
                                    List<Comments> levelTwoComments = new ArrayList<>();
                                    for (int x = 0; x < commentsResponse.getComments().size(); x++) {
                                        if (commentsResponse.getComments().get(x) != null) {
                                            if (commentsResponse.getComments().get(x).getParentComment() == null) {
                                                levelOneComments.add(commentsResponse.getComments().get(x));
                                            } else {
                                                levelTwoComments.add(commentsResponse.getComments().get(x));
                                            }
                                        }
                                    }
                                    // Reverse list
                                    Collections.reverse(levelTwoComments);

                                    for (int l1 = 0; l1 < levelOneComments.size(); l1++) {
                                        if (levelOneComments.get(l1) != null) {
                                            commentsAdapter.addComment(new DataModalComment(Level.LEVEL_ONE, levelOneComments.get(l1)));

                                            for (int l2 = 0; l2 < levelTwoComments.size(); l2++) {
                                                if (Objects.equals(levelTwoComments.get(l2).getParentComment(), levelOneComments.get(l1).getId())) {
                                                    commentsAdapter.addComment(new DataModalComment(Level.LEVEL_TWO, levelTwoComments.get(l2)));
                                                }
                                            }
                                        }
                                    }
                                } else if (commentsPage == 0) {
                                    showComments(commentsResponse.getComments());
                                }
                            } else {
                                // An error reply ends paging until refreshItem; on the first load
                                // it also shows the empty text.
                                noMoreComments = true;
                                if (commentsHaveShown) {
                                    commentsEmptyText.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }
                } catch (Exception ignored) {
                }
                // Runs after every reply, visit replies and caught exceptions included, undoing
                // what requestApi hid.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE); // restore comment button after network request
                commentsProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    // posts like to server
    private void sendLikeRequest(String imageId, String deviceId) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(API_IMAGE_LIKE);
        request.addBodyParameter("image_id", imageId);
        request.addBodyParameter("android_id", deviceId);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(ANError error) {
            }
        });
    }

    // populates recommended images
    private void showRecommended(List<Posts> posts) {
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 2);
        recommendedRecyclerView.setLayoutManager(layoutManager);
        recommendedAdapter = new PostsAdapter2(activity);
        recommendedAdapter.setPosts(posts);
        recommendedRecyclerView.setAdapter(recommendedAdapter);
        recommendedRecyclerView.setNestedScrollingEnabled(false);
        recommendedRecyclerView.setHasFixedSize(false);
    }

    // populates comments list
    private void showComments(List<Comments> comments) {
        commentsRecyclerView.setLayoutManager(commentsLayoutManager);
        commentsAdapter = new CommentsAdapter3(this, imageId);

        List<Comments> levelOneComments = new ArrayList<>();
        List<Comments> levelTwoComments = new ArrayList<>();

        for (int x = 0; x < comments.size(); x++) {
            if (comments.get(x) != null) {
                if (comments.get(x).getParentComment() == null) {
                    levelOneComments.add(comments.get(x));
                } else {
                    levelTwoComments.add(comments.get(x));
                }
            }
        }
        Collections.reverse(levelTwoComments);

        for (int l1 = 0; l1 < levelOneComments.size(); l1++) {
            if (levelOneComments.get(l1) != null) {
                commentsAdapter.addComment(new DataModalComment(Level.LEVEL_ONE, levelOneComments.get(l1)));
                for (int l2 = 0; l2 < levelTwoComments.size(); l2++) {
                    if (Objects.equals(levelTwoComments.get(l2).getParentComment(), levelOneComments.get(l1).getId())) {
                        commentsAdapter.addComment(new DataModalComment(Level.LEVEL_TWO, levelTwoComments.get(l2)));
                    }
                }
            }
        }

        commentsRecyclerView.setAdapter(commentsAdapter);
        commentsRecyclerView.setNestedScrollingEnabled(false);
        commentsRecyclerView.setHasFixedSize(false);
    }

    // configure toolbar
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.setBehavior(new FixAppBarLayoutBehavior());
    }

    // setup swipe refresh behavior
    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::refreshItem);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_image:
            case R.id.name:
                Intent intent;
                intent = new Intent(this, UserViewActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
                break;

            // Report and comment dialogs are made non-cancelable and the soft keyboard is forced
            // open right after showing them.
            case R.id.report_btn:
                Dialog reportDialog = new ReportDialog(activity, "News", imageId);
                reportDialog.show();
                reportDialog.setCancelable(false);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                //noinspection deprecation
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;

            case R.id.comment_layout:
            case R.id.comment_btn:
                Dialog commentDialog = new AddCommentDialog(this, imageId);
                commentDialog.show();
                commentDialog.setCancelable(false);
                InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                //noinspection deprecation
                inputMethodManager2.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;

            // The viewer receives the URL list under "pic" and the description under "titel", both
            // filled by the last read.
            case R.id.image:
                Intent intentImage = new Intent(activity, FullScreenViewActivity.class);
                intentImage.putExtra("pic", imageUrls);
                intentImage.putExtra("titel", description);
                activity.startActivity(intentImage);
                break;

            case R.id.back_btn:
                finish();
                break;

            // Mirrors toggleLike but leaves the overlay tint unchanged.
            case R.id.like_layoutx:
                if (!liked) {
                    playLikeAnimation();
                    sendLikeRequest(imageId, G.deviceId);
                    likeIcon.setColorFilter(getResources().getColor(R.color.red));
                    String alike = String.valueOf(Integer.parseInt(likeCount.getText().toString()) + 1);
                    likeCount.setText(alike);
                    liked = true;
                } else {
                    playLikeAnimation();
                    sendLikeRequest(imageId, G.deviceId);
                    if (G.getUserHelper().getMode()) {
                        likeIcon.setColorFilter(getResources().getColor(R.color.icons_night));
                    } else {
                        likeIcon.setColorFilter(getResources().getColor(R.color.icons));
                    }
                    String alike = String.valueOf(Integer.parseInt(likeCount.getText().toString()) - 1);
                    likeCount.setText(alike);
                    liked = false;
                }
                // no break: continues into the send_image_layout case

            case R.id.send_image_layout:
                // Only logged-in users reach the add-image screen; others are sent to login in a
                // new task.
                if (G.getUserHelper().isLoggedIn()) {
                    Intent imageIntent = new Intent(activity, ImagesAddActivity.class);
                    activity.startActivity(imageIntent);
                } else {
                    Intent loginIntent = new Intent(this, UserLoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images_single);

        bindViews();
        likeOnImage.setVisibility(View.INVISIBLE);

        // getMode true applies night colors to backgrounds, counters and text; on Lollipop and
        // above, icons are also tinted through tint lists.
        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            userLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            detailsLayout.setBackground(ContextCompat.getDrawable(this, R.color.card_view_night));
            userLayout.setBackground(ContextCompat.getDrawable(this, R.color.card_view_night));
            descriptionText.setBackground(ContextCompat.getDrawable(this, R.color.card_view_night));
            dateLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            commentLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            viewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            likeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            dateText.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            commentCount.setTextColor(ContextCompat.getColor(this, R.color.counter_night));
            viewCount.setTextColor(ContextCompat.getColor(this, R.color.counter_night));
            likeCount.setTextColor(ContextCompat.getColor(this, R.color.counter_night));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dateIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                commentIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                viewIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                likeIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                // The like icon also gets a matching color filter, the same mechanism the like
                // toggles use, so later tint changes stay consistent.
                likeIcon.setColorFilter(getResources().getColor(R.color.icons_night));
            }
            descriptionText.setTextColor(ContextCompat.getColor(this, R.color.white));
            userName.setTextColor(ContextCompat.getColor(this, R.color.date_night));
        } else {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            detailsLayout.setBackgroundColor(Color.WHITE);
            userLayout.setBackgroundColor(Color.WHITE);
            descriptionText.setBackgroundColor(Color.WHITE);
            dateLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            commentLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            viewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            likeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            dateText.setTextColor(ContextCompat.getColor(this, R.color.date));
            commentCount.setTextColor(ContextCompat.getColor(this, R.color.counter));
            viewCount.setTextColor(ContextCompat.getColor(this, R.color.counter));
            likeCount.setTextColor(ContextCompat.getColor(this, R.color.counter));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dateIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                commentIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                viewIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                likeIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                likeIcon.setColorFilter(getResources().getColor(R.color.icons));
            }
            descriptionText.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            userName.setTextColor(ContextCompat.getColor(this, R.color.date));
        }

        setupRefresh();
        intentExtras = getIntent().getExtras();
        imageId = intentExtras.getString("image_id");
        setupToolbar();
        commentButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userName.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        sendImageLayout.setOnClickListener(this);
        // The like layout calls toggleLike directly rather than going through onClick.
        likeLayout.setOnClickListener(this::toggleLike);

        // A double tap on the image toggles the like just as toggleLike does, overlay tint
        // included.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!liked) {
                    playLikeAnimation();
                    sendLikeRequest(imageId, G.deviceId);
                    likeIcon.setColorFilter(getResources().getColor(R.color.red));
                    likeOnImage.setColorFilter(getResources().getColor(R.color.red));
                    String alike = String.valueOf(Integer.parseInt(likeCount.getText().toString()) + 1);
                    likeCount.setText(alike);
                    liked = true;
                } else {
                    playLikeAnimation();
                    sendLikeRequest(imageId, G.deviceId);
                    if (G.getUserHelper().getMode()) {
                        likeIcon.setColorFilter(getResources().getColor(R.color.icons_night));
                        likeOnImage.setColorFilter(getResources().getColor(R.color.icons_night));
                    } else {
                        likeIcon.setColorFilter(getResources().getColor(R.color.icons));
                        likeOnImage.setColorFilter(getResources().getColor(R.color.icons));
                    }
                    String alike = String.valueOf(Integer.parseInt(likeCount.getText().toString()) - 1);
                    likeCount.setText(alike);
                    liked = false;
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClick(image); // the touch listener below eats clicks: a tap opens the viewer here
                return true;
            }
        });

        // Returning true consumes every touch on the image, so only the gesture detector decides
        // what a tap or double tap does.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The scroll listener is attached after the first read is posted; it does nothing until a
        // comments adapter exists.
        requestApi(API_IMAGE_READ, buildBaseParams(), createResponseCallback(false, "getItem"));
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onCommentsScrolled);
        }
    }

    @Override
    protected void onDestroy() {
        AndroidNetworking.cancel(TAG);
        commentsPage = 0;
        super.onDestroy();
    }


}
