/*
 * Shows one news post and the actions around it. onCreate binds the views, applies a night or day
 * palette, reads the "news_id" extra and posts a readPost request; each response goes to a
 * PostDataListener, and the package-visible methods such as showComments, showRecommendedPosts,
 * playVideo and fadeInView are the hooks for filling the screen. Scrolling to the bottom of the
 * NestedScrollView requests the next comment page, guarded by commentPage, prevCommentCount, the
 * progress bar's visibility and isNoMoreComments. File downloads report progress through one
 * notification and a dialog. Every network call carries TAG, so a single
 * AndroidNetworking.cancel(TAG) stops all of them, and two JavaScript bridges let the article
 * WebView call back into this screen.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import app.toast.CustomToast;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.potyvideo.slider.library.SliderLayout;

import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.CommentsAdapter3;
import app.adapter.PostsAdapter2;
import app.dialog.AddCommentDialog;
import app.dialog.ReportDialog;
import app.dialog.VideoQualityDialog;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.custom.UniversalVideoView.UniversalMediaController;
import ir.cyrofen.news.app.cyrofen.custom.UniversalVideoView.UniversalVideoView;
import ir.cyrofen.news.app.cyrofen.helper.FixAppBarLayoutBehavior;
import ir.cyrofen.news.app.cyrofen.helper.GallerySlider;
import ir.cyrofen.news.app.cyrofen.helper.MediaFileScanner;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.WebViewAnimator;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.helper.font.FontSpanHelper;
import ir.cyrofen.news.app.cyrofen.model.Comments;
import ir.cyrofen.news.app.cyrofen.model.DataModalComment;
import ir.cyrofen.news.app.cyrofen.model.Level;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Implements video, app-bar offset and click callbacks on the activity itself. One onClick
 * dispatches every registered button by view id.
 */
public class PostActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback,
        AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Used as the tag on every post, comment and download request, so cancelling by this tag stops
     * all of them at once.
     */
    static final String TAG = PostActivity.class.getSimpleName();
    /**
     * Alias of this, read from the inner bridge classes and lambdas where a bare this would mean
     * the inner object.
     */
    final Activity activity = this;
    SwipeRefreshLayout swipeRefresh;
    private Button clickButton;
    FrameLayout frameLayout;
    private CoordinatorLayout coordinatorLayout;
    ShimmerFrameLayout shimmerLayout;
    private ConstraintLayout mainConstraintLayout;
    ConstraintLayout detailsLayout;
    LinearLayout writerSourceLayout;
    View borderLine;
    private LinearLayout mainLinearLayout;
    private LinearLayout dateLayout;
    private LinearLayout commentLayout;
    LinearLayout writerLayout;
    LinearLayout sourceLayout;
    TextView writerText;
    TextView writerLabel;
    TextView commentCountText;
    TextView viewCountText;
    TextView dateText;
    TextView shortTitle;
    ImageView writerIcon;
    TextView postTitle;
    ImageView videoThumbnail;
    private TextView moreExpandText;
    TextView sourceText;
    WebView contentWebView;
    private LinearLayout moreLayout;
    LinearLayout videoContainer;
    ProgressBar commentsProgress;
    TextView commentsEmptyText;
    ImageView leftButton;
    ImageView rightButton;
    RelativeLayout sliderRelativeLayout;
    SliderLayout slider;
    /**
     * Comment item count recorded when the last page was requested. onScrollChanged compares it
     * with the current count so one scroll to the bottom does not ask for the same page twice.
     */
    private int prevCommentCount = 0;
    /**
     * Page index sent as "page" by buildCommentParams. It is 0 for the first load, increased just
     * before each paging request and reset to 0 by reloadPost and onDestroy.
     */
    int commentPage = 0;
    private RtlGridLayoutManager layoutManager;
    private RecyclerView commentsRecycler;
    private RecyclerView recommendedRecycler;
    TextView recommendedTitle;
    AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    ImageView coverImage;
    LinearLayout imageCountLayout;
    TextView imageCountText;
    private View toolbarColor;
    private NestedScrollView scrollView;
    private Toolbar toolbar;
    private Toolbar videoToolbar;
    private ImageView downloadBtn;
    GallerySlider typefaceHelper;
    private LinearLayout bottomLayout;
    private AppCompatImageView commentButton;
    private AppCompatImageView copyButton;
    private AppCompatImageView shareButton;
    private LinearLayout commentTextLayout;
    private Bundle extras;
    private ImageView backButton;
    private ImageView backButtonVideo;
    private TextView sourceLabel;
    private RelativeLayout playLayout;
    private ImageView playButton;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private View videoLayout;
    private ImageView dateIcon;
    private ImageView commentIcon;
    private ImageView viewIcon;
    private ImageView sourceIcon;
    private ImageView reportBtn;
    private ImageView reportBtnVideo;
    private ImageView moreExpandIcon;
    private ImageView changeSizeBtn;
    private ImageView changeSizeBtnVideo;
    CommentsAdapter3 commentsAdapter;
    private PostsAdapter2 postsAdapter;
    private TextView readOnWebText;
    /**
     * Index of the last visible comment row, read from layoutManager at the moment the scroll view
     * reaches its bottom.
     */
    private int lastVisiblePosition;
    private LinearLayout viewLayout;
    /**
     * Set by onFullscreenChanged. onBackPressed reads it so that Back leaves fullscreen before it
     * closes the screen.
     */
    private boolean isFullscreen;
    /**
     * Inline video height computed by adjustVideoHeight; it is reapplied when fullscreen ends.
     */
    private int videoHeight;
    /**
     * Content height in pixels reported by VideoResizeBridge.resize. It is written on the
     * JavaScript thread and compared with 1000 in onClick to decide whether the clamped "more"
     * layout applies.
     */
    private float webViewScale;
    /**
     * Playback position in milliseconds, captured in onPause and saved across recreation.
     * playVideo seeks to it when it is above 0.
     */
    private int seekPosition;
    private int commentCount;
    private boolean isCommentLoading = false;
    boolean shouldReload = true;
    private BroadcastReceiver finishReceiver;
    /**
     * True after toggleMoreText has animated the WebView to its full measured height; false while
     * the height is clamped to 1000 pixels.
     */
    private boolean isMoreCollapsed = false;
    /**
     * When true, onScrollChanged stops asking for further comment pages.
     */
    boolean isNoMoreComments = false;
    /**
     * Source that playVideo hands to the video view; it starts empty.
     */
    String videoPath = "";
    String reporterName;
    String postTitleText;
    String publishDate;
    String authorName;
    String postUrl;
    String writerName;
    private String coverUrl;
    /**
     * Title shown in the collapsing toolbar only while the app bar is fully collapsed.
     */
    String collapsedTitle = "";
    /**
     * Holds "-1" until onCreate replaces it with the "news_id" extra. It goes into every request
     * and into the comment, report and adapter constructors.
     */
    private String newsId = "-1";
    /**
     * Bundle key under which seekPosition survives activity recreation.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    /**
     * Ordered list of the post's image URLs. openImage looks up an index in it, and the whole list
     * is passed to FullScreenViewActivity; reloadPost clears it.
     */
    final ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Map handed unchanged to VideoQualityDialog when the download button is tapped.
     */
    Map<String, String> imageLinks = new HashMap<>();

    /**
     * Runs on every scroll of the NestedScrollView but acts only when scrollY equals the content
     * height minus the viewport height, which is the exact bottom. For example, 3000 px of content
     * in a 1200 px viewport triggers only at scrollY 1800.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View view = v.getChildAt(0);
        int diff = view.getMeasuredHeight() - v.getMeasuredHeight();

        if (scrollY == diff) {

            if (commentsAdapter != null) {
                commentCount = commentsAdapter.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // If the list has not grown since the last request, or has shrunk after a clear,
                // the mark is rewound three items. With 10 items and a mark of 10 it becomes 7, so
                // the growth check below can pass again.
                if (prevCommentCount >= commentCount) {
                    prevCommentCount = commentCount - 3;
                }

                // Paging starts only once more than three comments are shown.
                if (commentCount > 3 && prevCommentCount <= commentCount) {
                    if (prevCommentCount <= commentCount) {
                        // Any earlier loading flag is cleared here, so the decision below rests on
                        // positions, the progress bar and isNoMoreComments.
                        if (isCommentLoading)
                            isCommentLoading = false;
                    }


                    if (!isCommentLoading) {
                        // Requires the last visible row to be within the final two items, for
                        // example index 18 or 19 of 20 items, and the list to have grown past the
                        // recorded mark.
                        if (lastVisiblePosition > commentCount - 3 && commentCount > prevCommentCount) {
                            // A visible progress bar means a page request is still in flight, so a
                            // second one is not sent.
                            if (commentsProgress.getVisibility() == View.GONE && !isNoMoreComments) {
                                // Increased before buildCommentParams runs, so the request carries
                                // the next page. Since the page is then above 0 and the flag is
                                // false, no "start" parameter is sent.
                                commentPage++;
                                commentsProgress.setVisibility(View.VISIBLE);
                                sendRequest("https://www.newsportal.example/app-api/comment/readComments", buildCommentParams(false), createResponseListener(false, "readComments"));
                            }
                            isCommentLoading = true;
                            // Recording the count here blocks a repeat request until more items
                            // arrive or the mark is rewound above.
                            prevCommentCount = commentCount;

                        }

                    }


                }
            }
        }
    }


    /**
     * Created by downloadFile and used by the progress and cancel paths with notification id 0.
     */
    public NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Last percentage shown, so the notification and dialog are updated only when the integer
     * percent rises.
     */
    private int downloadProgress = 0;
    /**
     * Dialog shown during a download; updateDownloadProgress rewrites its message with the current
     * percent.
     */
    public ProgressDialog progressDialog;

    /**
     * Converts byte counts into a whole percent using long arithmetic, so large files cannot
     * overflow. For example, 512 of 2048 bytes gives 25, and an unknown total of 0 gives 0.
     * Updating only on a rise keeps notify calls to at most about 100 per download.
     */
    private void updateDownloadProgress(final String fileName,long bytesDownloaded, long totalBytes) {
        int progress = totalBytes > 0 ? (int) ((bytesDownloaded * 100) / totalBytes) : 0;
        if (progress > downloadProgress) {
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText("در حال دانلود " + progress + "%");
            notificationManager.notify(0, notificationBuilder.build());
            progressDialog.setMessage("در حال دانلود " + progress + "%");
            downloadProgress = progress;
        }
        // Completion is recognised when the received bytes equal a non-zero total. The finished
        // file under G.downloadDir is then handed to MediaFileScanner.
        if (bytesDownloaded != 0 && totalBytes != 0 && bytesDownloaded == totalBytes) {
            Toast.makeText(G.getContext(), "دانلود فایل به اتمام رسید و در مسیر " + G.downloadDir + " ذخیره شد", Toast.LENGTH_SHORT).show();

            String path = G.downloadDir.toString();
            File file = new File(path, fileName);
                    new MediaFileScanner(PostActivity.this, file);
        }
    }


    /**
     * Fixes the inline player to a 405:720 aspect ratio (0.5625). A 1080 px wide layout gets 607
     * px, since the int cast truncates 607.5. It needs a measured width, which is why
     * adjustVideoLayoutLater defers it.
     */
    private void adjustVideoHeight() {
        final float videoRatio = 405f / 720f; // ~ 9/16
        videoHeight = (int) (videoLayout.getWidth() * videoRatio);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = videoHeight;
        videoLayout.setLayoutParams(layoutParams);
        videoView.requestFocus();
    }


    /**
     * Pull-to-refresh handler. It shows the shimmer over the hidden content, drops images,
     * comments and recommended posts, resets paging, stops the WebView, slider and any playing
     * video, and then requests the post again.
     */
    private void reloadPost() {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
        shouldReload = true;
        commentsEmptyText.setVisibility(View.GONE);
        if (imageUrls != null)
            imageUrls.clear();
        if (commentsAdapter != null) commentsAdapter.clearComments();
        if (postsAdapter != null) postsAdapter.clearPosts();
        commentPage = 0;
        if (contentWebView != null) contentWebView.stopLoading();
        if (slider != null) slider.removeAllSliders();

        // The player is torn down only while it is playing, and the play overlay is shown again so
        // the user can restart.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.releasePlayer();
            videoView.resetPlayer();
            playLayout.setVisibility(View.VISIBLE);

        }

        // Uses the same endpoint, parameters and listener label as loadPost, so a refresh follows
        // the same response path as the first load.
        sendRequest("https://www.newsportal.example/app-api/post/readPost", buildViewParams(), createResponseListener(false, "readPost"));
    }

    /**
     * Each request gets its own PostDataListener carrying this activity, a label naming the call
     * ("readPost" or "readComments") and the start flag.
     */
    final StringRequestListener createResponseListener(boolean start, String s) {
        return new PostDataListener(this, s, start);
    }


    /**
     * First load from onCreate. Unlike reloadPost it clears nothing, because onCreate has already
     * shown the shimmer and nothing has been loaded yet.
     */
    final void loadPost() {
        shimmerLayout.startShimmer();
        sendRequest("https://www.newsportal.example/app-api/post/readPost", buildViewParams(), createResponseListener(false, "readPost"));
    }


    /**
     * Puts the text on the primary clip, using the success message as the clip label, and then
     * shows that message as a toast.
     */
    private void copyToClipboard(Context context, String Post) {
        final String messageCopyAndroid = " متن خبر با موفقیت کپی شد. ";

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(messageCopyAndroid, Post);
        clipboard.setPrimaryClip(clip);

        CustomToast.makeSuccess(G.getContext(), messageCopyAndroid, 0).show();

    }

    /**
     * Prepares a silent progress notification (id 0) and a non-cancelable progress dialog, then
     * streams url into G.downloadDir under fileName. The dialog's negative button aborts the
     * download; its positive button only hides the dialog while the notification keeps reporting
     * progress.
     */
    final void downloadFile(final String fileName, String url, String mediaTitle) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String notificationChannelID = "Download";

        // Make notification channel for Oreo and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(notificationChannelID, notificationChannelID, importance);

            mChannel.setDescription("no sound");
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);

        }

        notificationBuilder = new NotificationCompat.Builder(this, notificationChannelID);
        // -1 is NotificationCompat's low priority, which keeps the progress notification quiet on
        // versions without channels.
        notificationBuilder.setPriority(-1);
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setContentText("در حال آماده سازی برای دانلود...");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        // Id 0 is shared by the preparing message, every progress update and both cancel paths.
        notificationManager.notify(0, notificationBuilder.build());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال آماده سازی برای دانلود...");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو دانلود", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notificationManager.cancel(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.deleteNotificationChannel(notificationChannelID);
                // Cancelling by TAG also stops any post or comment request still in flight,
                // because they carry the same tag.
                AndroidNetworking.cancel(TAG);
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بستن", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
        // Reset so the first progress callback above 0 percent updates the display for this
        // download.
        downloadProgress = 0;

        // The request is tagged with TAG so onDestroy and the cancel button can cancel it through
        // AndroidNetworking.cancel(TAG).
        ANRequest.DownloadBuilder listener = AndroidNetworking.download(url, G.downloadDir.toString(), fileName);
        listener.setPriority(Priority.MEDIUM);
        listener.doNotCacheResponse();
        listener.setTag(TAG);
        ANRequest downloadListener = listener.build();
        // Progress callbacks go through updateDownloadProgress, which also handles the completion
        // toast and media scan.
        downloadListener.setDownloadProgressListener((bytesDownloaded, totalBytes) -> updateDownloadProgress(fileName, bytesDownloaded, totalBytes));

        downloadListener.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                // A user cancel reaches onError with the detail "requestCancelledError", so the
                // failure toast is shown only for real errors.
                if (!"requestCancelledError".equals(anError.getErrorDetail()))
                    Toast.makeText(G.getContext(), "دانلود فایل با خطا مواجه شد", Toast.LENGTH_SHORT).show();
                notificationManager.cancel(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.deleteNotificationChannel(notificationChannelID);
            }

            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                notificationManager.cancel(0);
                // The completion notice is posted under a fresh random id, so it is not replaced
                // or removed with the id 0 progress notification, and tapping it opens the file.
                NotificationManager notificationManager2;
                String notificationChannelID = "Download";
                notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Make notification channel for Oreo and higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mChannel = new NotificationChannel(notificationChannelID, notificationChannelID, importance);

                    mChannel.setDescription("no sound");
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.enableVibration(false);
                    notificationManager2.createNotificationChannel(mChannel);

                }
                NotificationCompat.Builder builder2 = new NotificationCompat.Builder(PostActivity.this, notificationChannelID);
                builder2.setPriority(-1);
                builder2.setContentTitle(fileName);
                builder2.setContentText("دانلود با موفقیت انجام شد");
                builder2.setAutoCancel(true);
                builder2.setSmallIcon(R.drawable.ic_notification);

                String path = G.downloadDir.toString();
                File file = new File(path, fileName);
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                if (mimeType == null) {
                    mimeType = "*/*";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileProvider builds a content URI for the file under this authority; the
                // read-permission flag below lets the opening app read it.
                Uri uri = FileProvider.getUriForFile(PostActivity.this, "ir.cyrofen.app.provider", file);
                intent.setDataAndType(uri, mimeType);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
                // the intent needs no changes after creation.
                PendingIntent pendingIntent = PendingIntent.getActivity(PostActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder2.setContentIntent(pendingIntent);

                notificationManager2.notify(newNotificationId(), builder2.build());
            }
        });
    }

    /**
     * Posting to the view's queue runs adjustVideoHeight after the layout pass, when getWidth is
     * no longer 0.
     */
    private void adjustVideoLayoutLater() {
        videoLayout.post(() -> adjustVideoHeight());
    }


    /**
     * Shows the recommended posts in a two-column right-to-left grid with a new adapter on each
     * call. Nested scrolling is turned off so the list moves with the outer NestedScrollView.
     */
    final void showRecommendedPosts(List<Posts> posts) {
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 2);
        recommendedRecycler.setLayoutManager(layoutManager);
        postsAdapter = new PostsAdapter2(activity);
        postsAdapter.setPosts(posts);
        recommendedRecycler.setAdapter(postsAdapter);
        recommendedRecycler.setNestedScrollingEnabled(false);
        recommendedRecycler.setHasFixedSize(false);

    }


    /**
     * Rebuilds the comment list as two levels with a new adapter, replacing whatever was shown.
     * Top-level comments keep their order, and each is followed by its replies in reverse order.
     * For example, [A, r1→A, B, r2→A] becomes A, r2, r1, B. Null entries are skipped, and a reply
     * whose parent is not in the list is never added.
     */
    final void showComments(List<Comments> commentsListt) {
        // This is the same layoutManager that onScrollChanged queries for the last visible
        // position.
        commentsRecycler.setLayoutManager(layoutManager);
        commentsAdapter = new CommentsAdapter3(this, newsId);
        List<Comments> parent = new ArrayList<>();
        List<Comments> child = new ArrayList<>();
        int i = 0;
        while (i < commentsListt.size()) {
            if (commentsListt.get(i) != null) {
                if (commentsListt.get(i).getParentComment() == null) {
                    parent.add((Comments) commentsListt.get(i));
                } else {
                    child.add((Comments) commentsListt.get(i));
                }
            }
            i++;
        }

        // Reversing once here sets the order in which replies appear under every parent.
        Collections.reverse(child);

        for (int j = 0; j < parent.size(); j++) {
            if (parent.get(j) != null) {
                commentsAdapter.addComment(new DataModalComment(Level.LEVEL_ONE, (Comments) parent.get(j)));
                for (int k = 0; k < child.size(); ++k) {
                    // Objects.equals compares the ids without throwing when either side is null.
                    if (Objects.equals(child.get(k).getParentComment(), parent.get(j).getId())) {
                        commentsAdapter.addComment(new DataModalComment(Level.LEVEL_TWO, (Comments) child.get(k)));
                    }
                }
            }
        }

        commentsRecycler.setAdapter(commentsAdapter);
        commentsRecycler.setNestedScrollingEnabled(false);
        commentsRecycler.setHasFixedSize(false);
    }


    /**
     * Starts with the collapsing title turned off; onOffsetChanged turns it on only when the bar
     * is fully collapsed. requireNonNull throws if setSupportActionBar left no action bar.
     */
    private void setupToolbar() {
        collapsingToolbar.setTitleEnabled(false);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayShowTitleEnabled(false);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((AppBarLayout) findViewById(R.id.app_bar_layout)).getLayoutParams();
        params.setBehavior(new FixAppBarLayoutBehavior());
    }

    /**
     * Hides the action bar in fullscreen video and shows it again afterwards; it does nothing if
     * there is no action bar.
     */
    private void toggleActionBar(boolean toShow) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (toShow) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }


    /**
     * Resumes from seekPosition when one was saved in onPause or restored from state, then hides
     * the play overlay.
     */
    final void playVideo() {
        videoView.setVideoPath(videoPath);
        if(seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        videoView.start();
        playLayout.setVisibility(View.GONE);

    }

    /**
     * Only creates the receiver. onResume registers it and onDestroy unregisters it.
     */
    private void initReceiver() {
        // Closes this screen when the finish broadcast arrives
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PostActivity.this.activity.finish();
            }
        };
    }

    public class WebLinkBridge {
        private final Activity activity;

        public WebLinkBridge(Activity activity) {
            this.activity = activity;

        }

        /**
         * Finds the tapped image's index by comparing both the raw and the UTF-8-decoded URL, so
         * "a%20b.jpg" matches "a b.jpg". If nothing matches, position is passed as a null string
         * extra.
         */
        @JavascriptInterface
        public void openImage(String pictureUrl) throws UnsupportedEncodingException {
            String position = null;
            int i = 0;
            for (String match : PostActivity.this.imageUrls) {
                if (pictureUrl.equals(match) || URLDecoder.decode(pictureUrl, "UTF-8").equals(match)) {
                    position = String.valueOf(i);
                    break;
                }
                i++;
            }

            Intent intent = new Intent(activity, FullScreenViewActivity.class);
            intent.putExtra("pic", PostActivity.this.imageUrls);
            intent.putExtra("position", position);
            intent.putExtra("titel", PostActivity.this.postTitleText);
            activity.startActivity(intent);
        }


        /**
         * Opens another instance of this screen for the linked news id. FLAG_ACTIVITY_NEW_TASK
         * lets the start work from the bridge's thread context.
         */
        @JavascriptInterface
        public void openPost(String newsId){
            Intent intent = new Intent(PostActivity.this, PostActivity.class);
            intent.putExtra("news_id", newsId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PostActivity.this.startActivity(intent);
        }

    }

    /**
     * Receives the article's rendered height from page JavaScript and decides whether the WebView
     * is clamped to 1000 pixels with a "more" toggle.
     */
    public class VideoResizeBridge {



        /**
         * Runs on the main thread. Above 1000 px the WebView animates to 1000 and the toggle is
         * shown in its clamped state; otherwise the toggle is hidden.
         */
        private void updateContentHeight(float scaledHeight) {
            if (scaledHeight > 1000f) {
                WebViewAnimator.animateHeight(contentWebView, 1000, 1000);
                isMoreCollapsed = false;
                moreExpandText.setText(getString(R.string.strCollapse));
                moreExpandIcon.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_expand_more));
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }

        @JavascriptInterface
        public void resize(float height) {
            // The reported height is multiplied by screen density to get pixels. For example, 600
            // at density 2.0 gives 1200, which is over 1000, so the content is clamped.
            float scaledHeight = height * getResources().getDisplayMetrics().density;
            PostActivity.this.webViewScale = scaledHeight;
            // افزودن به صف اصلی
            G.getHandler().post(() -> updateContentHeight(scaledHeight));
        }
    }


    /**
     * Plays the platform fade-in animation on the given WebView.
     */
    final void fadeInView(WebView webView) {
        webView.startAnimation(AnimationUtils.loadAnimation(this.getBaseContext(), android.R.anim.fade_in));
    }




    /**
     * Swipe-to-refresh always goes through reloadPost.
     */
    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this::reloadPost);
    }



    /**
     * On Android 11 and later, all-files access is required. Without it the user is sent to the
     * settings page and nothing is downloaded until they tap again. The file name is everything
     * after the last '/', so ".../v/clip.mp4" becomes "clip.mp4". An existing file brings up a
     * choice between downloading again and playing it. Older versions ask for the storage
     * permission, and the answer arrives through onRequestPermissionsResult.
     */
    final void startDownloadWithPermission(String url2, String mediaTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                G.createDownloadDir();
                String fileName = url2.substring(url2.lastIndexOf('/') + 1, url2.length());
                File file = new File(G.downloadDir.toString() + "/", fileName);

                if (!file.exists()) {
                    downloadFile(fileName, url2, mediaTitle);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(FontSpanHelper.applyTypeface(FontLoader.getInstance(G.getContext(), "fonts/IRAN-Sans-Light.ttf").getTypeface(), "توجه"));
                    builder.setMessage(FontSpanHelper.applyTypeface(FontLoader.getInstance(G.getContext(), "fonts/IRAN-Sans-Light.ttf").getTypeface(), "این فایل قبلا دانلود شده است آیا مجدد مایل به دانلود آن می باشید؟"));
                    builder.setPositiveButton("دانلود مجدد", (dialog, which) -> onRedownloadConfirmed(file, fileName, url2, mediaTitle, dialog, which));
                    builder.setNegativeButton("پخش فیلم", (dialog, which) -> openDownloadedVideo(file, dialog, which));
                    builder.create().show();
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        } else {
            PermissionRequester requester = new PermissionRequester();
            requester.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new DownloadPermissionCallback(this, url2, mediaTitle));
        }
    }

    /**
     * Must run after setContentView, because every lookup depends on that layout. It also connects
     * the video view to its controller and schedules the height fix.
     */
    private void bindViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.color, R.color.refresh_progress_3);
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer);
        // Created here so it exists before showComments attaches it and onScrollChanged queries
        // it.
        layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        coverImage = (ImageView) findViewById(R.id.image);
        imageCountLayout = (LinearLayout) findViewById(R.id.image_count);
        imageCountText = findViewById(R.id.image_count_text);
        toolbarColor = findViewById(R.id.toolbar_color);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        videoToolbar = (Toolbar) findViewById(R.id.toolbar_video);
        backButton = (ImageView) findViewById(R.id.back_btn_post);
        backButtonVideo = (ImageView) findViewById(R.id.back_btn_video);
        reportBtn = findViewById(R.id.report_btn);
        reportBtnVideo = findViewById(R.id.report_btn_video);
        changeSizeBtn = findViewById(R.id.change_size_btn);
        changeSizeBtnVideo = findViewById(R.id.change_size_btn_video);
        downloadBtn = findViewById(R.id.download_btn);
        detailsLayout = (ConstraintLayout) findViewById(R.id.details_constraint_layout);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        viewLayout = findViewById(R.id.view_layout);
        dateText = (TextView) findViewById(R.id.date_text);
        dateIcon = findViewById(R.id.date_icon);
        commentCountText = (TextView) findViewById(R.id.comment_count);
        commentIcon = findViewById(R.id.comment_icon);
        viewCountText = (TextView) findViewById(R.id.view_count);
        viewIcon = findViewById(R.id.view_icon);
        mainConstraintLayout = (ConstraintLayout) findViewById(R.id.main_constraint_layout);
        mainLinearLayout = (LinearLayout) findViewById(R.id.main_linear_layout);
        shortTitle = (TextView) findViewById(R.id.short_title);
        postTitle = (TextView) findViewById(R.id.post_title);
        contentWebView = (WebView) findViewById(R.id.web_view);
        moreLayout = (LinearLayout) findViewById(R.id.more_linear_layout);
        moreExpandIcon = findViewById(R.id.more_expand_icon);
        moreExpandText = findViewById(R.id.more_expand_text);
        readOnWebText = findViewById(R.id.read_on_web);
        writerSourceLayout = (LinearLayout) findViewById(R.id.writer_source_linear_layout);
        writerLayout = (LinearLayout) findViewById(R.id.writer_linear_layout);
        writerLabel = (TextView) findViewById(R.id.writer);
        writerText = (TextView) findViewById(R.id.writer_text);
        writerIcon = findViewById(R.id.writer_icon);
        sourceLayout = (LinearLayout) findViewById(R.id.source_linear_layout);
        sourceText = (TextView) findViewById(R.id.source);
        sourceLabel = findViewById(R.id.source_text);
        sourceIcon = findViewById(R.id.source_icon);
        borderLine = (View) findViewById(R.id.writer_source_border_line);
        recommendedRecycler = (RecyclerView) findViewById(R.id.recommended_posts_recycler_view);
        recommendedTitle = (TextView) findViewById(R.id.recommended_posts_title);
        commentsEmptyText = (TextView) findViewById(R.id.comments_empty_text);
        commentsRecycler = (RecyclerView) findViewById(R.id.comments_recycler_view);
        commentsProgress = (ProgressBar) findViewById(R.id.comments_progress_bar);
        videoLayout = findViewById(R.id.video_layout);
        videoContainer = (LinearLayout) findViewById(R.id.linear_layout_video);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        adjustVideoLayoutLater();
        videoView.setVideoViewCallback(this);
        playButton = (ImageView) findViewById(R.id.start);
        videoThumbnail = (ImageView) findViewById(R.id.imgVideo);
        playLayout = (RelativeLayout) findViewById(R.id.layout_click_play);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear_layout);
        shareButton = (AppCompatImageView) findViewById(R.id.share_btn);
        copyButton = (AppCompatImageView) findViewById(R.id.copy_btn);
        commentButton = (AppCompatImageView) findViewById(R.id.comment_btn);
        commentTextLayout = (LinearLayout) findViewById(R.id.comment_text_btn);
        sliderRelativeLayout = findViewById(R.id.slider_relative_layout);
        slider = findViewById(R.id.slider);
        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);

    }

    /**
     * Parameters for readPost, sent on the first load and on every refresh alike.
     */
    final Map<String, String> buildViewParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("news_id", newsId);
        params.put("view", "1");
        return params;
    }

    /**
     * "start" is added only for the publish flag or page 0. Page 0 with false sends start=false,
     * page 2 with false sends no start, and true sends start=true on any page.
     */
    final Map<String, String> buildCommentParams(boolean isPublishActivity) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("news_id", newsId);
        params.put("page", String.valueOf(commentPage));
        params.put("android_id", G.deviceId);

        if (isPublishActivity || commentPage == 0)
            params.put("start", String.valueOf(isPublishActivity));

        return params;
    }

    /**
     * Sends a form-encoded POST tagged with TAG and delivers the body as a string to the listener.
     */
    final void sendRequest(String url, Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder reqSDK = AndroidNetworking.post(url);
        reqSDK.addBodyParameter(params);
        reqSDK.setPriority(Priority.MEDIUM);
        reqSDK.setTag(TAG);
        ANRequest request = reqSDK.build();
        request.getAsString(listener);
    }

    /**
     * Removes the old copy first so the new download is written under the same name.
     */
    private void onRedownloadConfirmed(File file, String fileName, String url2, String mediaTitle, DialogInterface dialog, int which) {
        file.delete();
        downloadFile(fileName, url2, mediaTitle);

    }

    /**
     * Opens the local file through the FileProvider as an MP4 viewer intent. If no app can handle it, the dialog
     * simply closes.
     */
    private void openDownloadedVideo(File file, DialogInterface dialog, int which) {
        try {
            Uri videoUri = FileProvider.getUriForFile(PostActivity.this, "ir.cyrofen.app.provider", file);
            Intent videoPlay = new Intent("android.intent.action.VIEW", videoUri);
            videoPlay.setDataAndType(videoUri, "video/mp4");
            videoPlay.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(videoPlay);
        } catch (Exception ignored) {

        }
        // The dialog closes whether or not a video player was started.
        dialog.dismiss();
    }

    /**
     * Switches the article between full height and the 1000 px clamp. When clamping, it nudges the
     * scroll view and then animates scrollY to the top of mainLinearLayout over 700 ms, so the
     * reader lands at the start of the shortened text.
     */
    private void toggleMoreText(View view) {
        if (isMoreCollapsed) {
            WebViewAnimator.animateHeight(contentWebView, 1000, 1000);
            isMoreCollapsed = false;
            moreExpandText.setText(getString(R.string.strCollapse));
            scrollView.scrollBy(0, 1);
            ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{mainLinearLayout.getTop()});
            animation.setDuration(700).start();
            moreExpandIcon.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_expand_more));
        } else {
            WebViewAnimator.animateToMeasuredHeight(contentWebView, 1000);
            isMoreCollapsed = true;
            moreExpandText.setText(getString(R.string.strExpand));
            moreExpandIcon.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_expand_less));
        }
    }

    /**
     * Logged-in users get a non-cancelable comment dialog and the soft keyboard is forced open (2
     * is SHOW_FORCED). Other users are sent to the login screen instead.
     */
    public void openCommentDialog() {
        if (G.getUserHelper().isLoggedIn()) {
            Dialog addCommentDialog = new AddCommentDialog(this, newsId);
            addCommentDialog.show();
            addCommentDialog.setCancelable(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(2, 0);
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds one of two clipboard texts from the title and date shown on screen, choosing the form
     * by whether writerName is empty.
     */
    public void copyNewsText() {
        String shareText;
        if (!(writerName == null || writerName.equals(""))) {
            shareText = "نوای شهر / " + writerName + "\n\n" + postTitle.getText().toString() + "\n  تاریخ انتشار : " + dateText.getText().toString() + "\n" + reporterName + "با اپلیکیشن خبری نوای شهر در سریعترین زمان باخبر شوید \nhttps://cafebazaar.ir/app/com.example.newsapp/?l=fa";
        } else {
            shareText = "نوای شهر : " + postTitle.getText().toString() + "\n" + "  تاریخ انتشار : " + dateText.getText().toString() + "\n نوای شهر / " + reporterName + "با اپلیکیشن خبری نوای شهر در سریعترین زمان باخبر شوید \nhttps://cafebazaar.ir/app/com.example.newsapp/?l=fa";
        }
        copyToClipboard(G.getContext(), shareText);
    }

    /**
     * Shares a plain-text summary built from the stored post fields through the system chooser.
     */
    public void shareNews() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "✔️" + writerName + "\n\n💥" + postTitleText + "\n\n📆  تاریخ انتشار: " + publishDate + "\n🔹 نوای شهر -   " + authorName + "\n\nجزئیات بیشتر در نوای شهر 👇🏻\n" + postUrl + "\n\n"+" 🔻 "+"با اپلیکیشن خبری نوای شهر در سریعترین زمان باخبر شوید \nhttps://cafebazaar.ir/app/com.example.newsapp/?l=fa");
        startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"));
    }

    /**
     * Called by the video view. Entering fullscreen stretches the video layout to fill its parent
     * and hides the video toolbar and refresh container; leaving restores videoHeight and those
     * views.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onFullscreenChanged(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);

            //GONE the unconcerned views to leave room for video and controller
            videoToolbar.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);

        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            videoToolbar.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.VISIBLE);

        }
        toggleActionBar(!isFullscreen);
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and grows more negative as it collapses.
     * alpha is 1 + 0.001 × offset, so -300 gives 0.7, and -900 gives 0.1, which is under 0.1111
     * and becomes 0. The title appears only at the exact fully collapsed offset, the toolbar
     * height minus the collapsing layout height.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {


        float alpha = 1f + 0.001f * verticalOffset;

        if (!(alpha < 0)) {
            toolbarColor.setAlpha(alpha);
        }

        if (alpha < 0.1111) {
            toolbarColor.setAlpha(0);
        }



        if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight()) {
            collapsingToolbar.setTitleEnabled(true);
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
            collapsingToolbar.setCollapsedTitleTypeface(FontLoader.getInstance(G.getContext(), "fonts/IRAN-Sans-UltraLight.ttf").getTypeface());
            collapsingToolbar.setTitle(collapsedTitle);
            collapsingToolbar.setRtlTextDirectionHeuristicsEnabled(true);
        } else {
            collapsingToolbar.setTitle("");
        }
    }


    /**
     * Back first leaves fullscreen video, and only a second press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            videoView.setFullscreen(false);

        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {

        // Tries Chrome first; if it is not installed, the same view intent is sent to a browser
        // chooser.
        if (view.getId() == R.id.read_on_web) {
            Intent readOnWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(postUrl));
            readOnWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            readOnWeb.setPackage("com.android.chrome");
            try {
                startActivity(readOnWeb);
            } catch (ActivityNotFoundException noBrowser) {
                readOnWeb.setPackage(null);
                startActivity(Intent.createChooser(readOnWeb, "انتخاب مرورگر"));
            }


        } else if (view.getId() == R.id.change_size_btn || view.getId() == R.id.change_size_btn_video) {
            // Uses the height last reported by VideoResizeBridge. As in updateContentHeight,
            // content over 1000 px is clamped and the view scrolls back to the article's top.
            if (webViewScale > 1000f) {
                WebViewAnimator.animateHeight(contentWebView, 1000, 1000);
                isMoreCollapsed = false;
                moreExpandText.setText(getString(R.string.strCollapse));
                moreExpandIcon.setImageDrawable(AppCompatResources.getDrawable(G.getContext(), R.drawable.ic_expand_more));
                moreLayout.setVisibility(View.VISIBLE);
                scrollView.scrollBy(0, 1);
                ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{mainLinearLayout.getTop()});
                animation.setDuration(700).start();
            } else {
                moreLayout.setVisibility(View.GONE);
            }

            // Steps the font size in a cycle, 15 → 18 → 22 → 15. Any other size, including the
            // WebView default of 16, is left unchanged.
            int size = contentWebView.getSettings().getDefaultFontSize();
            switch(size){
                case 15: contentWebView.getSettings().setDefaultFontSize(18); break;
                case 18: contentWebView.getSettings().setDefaultFontSize(22); break;
                case 22: contentWebView.getSettings().setDefaultFontSize(15); break;
            }


        } else if (view.getId() == R.id.back_btn_post || view.getId() == R.id.back_btn_video) {
            this.finish();
        } else if (view.getId() == R.id.start) {
            playVideo();
        } else if (view.getId() == R.id.report_btn || view.getId() == R.id.report_btn_video) {
            // Opens a non-cancelable report dialog for this news id and forces the keyboard open.
            Dialog reportDialog = new ReportDialog(this, "News", newsId);
            reportDialog.show();
            reportDialog.setCancelable(false);
            InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm3.toggleSoftInput(2, 0);
        } else if (view.getId() == R.id.image) {
            // Opens the full-screen gallery with no position extra, unlike the bridge's openImage.
            Intent intent = new Intent(activity, FullScreenViewActivity.class);
            intent.putExtra("pic", imageUrls);
            intent.putExtra("titel", postTitleText);
            activity.startActivity(intent);
        } else if (view.getId() == R.id.download_btn) {
            // Lets the user pick a download from imageLinks, with coverUrl also passed to the
            // dialog.
            new VideoQualityDialog(activity, imageLinks, coverUrl).show();
        } else if (view.getId() == R.id.share_btn) {
            shareNews();
        } else if (view.getId() == R.id.copy_btn) {
            copyNewsText();
        } else if (view.getId() == R.id.comment_btn) {
            openCommentDialog();
        } else if (view.getId() == R.id.comment_text_btn) {
            openCommentDialog();
        }
    }


    /**
     * The order matters: the layout and bindViews come before any view is touched, newsId is read
     * before setupToolbar and the listeners, and loadPost runs last, once the scroll listener that
     * drives comment paging is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        bindViews();

        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);

        readOnWebText.setOnClickListener(this);

        initReceiver();


        moreLayout.setOnClickListener(view -> toggleMoreText(view));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            downloadBtn.setImageTintList(ContextCompat.getColorStateList(this, R.color.white));
        }


        // A true mode selects the night palette; otherwise the day colours below are applied to
        // the same views.
        if (G.getUserHelper().getMode()) {
            /* Views Backgrounds */
            frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            mainConstraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            contentWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            commentTextLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            detailsLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_night));
            writerSourceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            dateLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            commentLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            viewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));

            /* Views Text Colors */
            dateText.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            commentCountText.setTextColor(ContextCompat.getColor(this, R.color.counter_night));
            viewCountText.setTextColor(ContextCompat.getColor(this, R.color.counter_night));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dateIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                commentIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                viewIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                shareButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                copyButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                commentButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                moreExpandIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.more_expand_night));
                writerIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                sourceIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
            }
            shortTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            postTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            moreLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
            moreExpandText.setTextColor(ContextCompat.getColor(this, R.color.more_expand_night));
            writerLabel.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            writerText.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            sourceText.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            sourceLabel.setTextColor(ContextCompat.getColor(this, R.color.date_night));


        } else {
            //Day mode
            frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            mainConstraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            commentTextLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            detailsLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news));
            writerSourceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            dateLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            commentLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            viewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));

            /* Views Text Colors */
            dateText.setTextColor(ContextCompat.getColor(this, R.color.date));
            commentCountText.setTextColor(ContextCompat.getColor(this, R.color.counter));
            viewCountText.setTextColor(ContextCompat.getColor(this, R.color.counter));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dateIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                commentIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                viewIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                shareButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                copyButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                commentButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                moreExpandIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.more_expand));
                writerIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
                sourceIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons));
            }

            shortTitle.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            postTitle.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            moreLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
            moreExpandText.setTextColor(ContextCompat.getColor(this, R.color.more_expand));
            writerLabel.setTextColor(ContextCompat.getColor(this, R.color.date));
            writerText.setTextColor(ContextCompat.getColor(this, R.color.date));
            sourceText.setTextColor(ContextCompat.getColor(this, R.color.date));
            sourceLabel.setTextColor(ContextCompat.getColor(this, R.color.date));

        }

        setupRefresh();

        // read the extras from previous activity
        extras = getIntent().getExtras();

        // get the news id
        newsId = extras.getString("news_id");

        setupToolbar();

        backButton.setOnClickListener(this);
        backButtonVideo.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        reportBtnVideo.setOnClickListener(this);
        changeSizeBtn.setOnClickListener(this);
        changeSizeBtnVideo.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        commentTextLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        clickButton = new Button(this);
        clickButton.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        videoView.setOnCompletionListener(mediaPlayer -> {
        });


        if (scrollView != null) {
            // Routes scroll events to onScrollChanged, which requests further comment pages.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> PostActivity.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
        }


        loadPost();


    }


    /**
     * Stops playback, cancels every request and download tagged with TAG, detaches the
     * "AndroidFunction" JavaScript interface and unregisters the finish receiver before the
     * activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        AndroidNetworking.cancel(TAG);

        commentPage = 0;
        if (contentWebView != null) {
            contentWebView.stopLoading();
            contentWebView.removeJavascriptInterface("AndroidFunction");
            contentWebView.removeAllViews();
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Store the current play position
        super.onPause();
        // The position is captured only while the video is playing, so a paused video keeps its
        // earlier saved position.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pausePlayback();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Restores the position that playVideo will seek to on the next start.
        seekPosition = inState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume for the local finish action; when it arrives, the receiver
        // closes this screen.
        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver,
                new IntentFilter("CyroFen.FinishActivityVideo"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity resumes the video where it stopped.
        outState.putInt(SEEK_POSITION_KEY, seekPosition);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * To make a random notification id
     *
     * @return random generated int
     */
    public int newNotificationId() {
        Random random = new Random();
        int min = 1000, max = 9999;
        // nextInt(8999) + 1000 gives an id from 1000 to 9998, which never clashes with the
        // progress notification's id 0.
        return random.nextInt(max - min) + min;
    }

    /**
     * Among the video callbacks only onFullscreenChanged acts; the pause, start and buffering
     * hooks are left empty.
     */
    @Override
    public void onVideoPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onVideoStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionRequester so the request made in
        // startDownloadWithPermission can be completed.
        PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
    }
}
