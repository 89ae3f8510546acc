/*
 * Shows a news feed page built from one POST endpoint: each response can carry posts for a
 * RecyclerView, banner slides, an advertisement image and a podcast entry, and scrolling the
 * NestedScrollView to its bottom requests the next page. A FABRevealLayout toggles a player panel;
 * opening it prepares, resumes or rebinds a MediaPlayer streaming audioUrl, and a Timer task
 * refreshes the seek bar each second. The download button goes through StoragePermissionListener,
 * which calls back into downloadAudio to save the file with a progress notification and dialog.
 * All requests carry TAG so lifecycle methods can cancel them, and a local broadcast reapplies
 * night or light colours.
 */
package app.bazaar.list;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import app.toast.CustomToast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.potyvideo.slider.library.SliderLayout;
import com.truizlop.fabreveallayout.FABRevealLayout;
import com.truizlop.fabreveallayout.OnRevealChangeListener;

import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.PostsAdapter;
import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.MediaFileScanner;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.helper.SliderPlayer;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The first page loads when setUserVisibleHint reports the fragment visible, not in onCreateView,
 * and initialized keeps that to once per view. The MediaPlayer and Timer live past onDestroyView
 * and are released only in onDestroy, so playback can continue while the view is rebuilt.
 */
public class NewsFragment extends Fragment {
    private static final String TAG = NewsFragment.class.getSimpleName();
    /**
     * Highest whole percentage already shown for the current download. onProgress updates the
     * notification and dialog only when a new value exceeds it, so one file gives at most a
     * hundred updates however often the callback fires; onDownloadClicked resets it to 0 before
     * each download.
     */
    int downloadPercent = 0;
    private View rootView;
    /**
     * Link of the advertisement currently shown, taken from the response when the image is made
     * visible; while it is null the image ignores clicks.
     */
    private String adLink;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SliderLayout slider;
    private CoordinatorLayout coordinatorLayout;
    private TextView albumTitleText, artistNameText, durationText, currentDurationText, titleText,
            songTitleText;
    private LinearLayout downloadButton;
    private SeekBar songProgressBar;
    private FABRevealLayout fabRevealLayout;
    private RecyclerView recyclerView;
    private PostsAdapter adapter;
    private RtlGridLayoutManager layoutManager;
    private ProgressBar loadMoreProgressBar;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * elapsedRealtime of the last stop click that was accepted, used for a one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * Set when the stop button pauses playback. onRevealOpened then resumes the existing player
     * instead of preparing a new one, and onPrepared will not auto-start while it is set;
     * onCompletion clears it.
     */
    private boolean pausedByUser = false;
    private ProgressDialog progressDialog;
    private NestedScrollView scrollView;
    private ImageView previousButton, stopButton, nextButton, adImage;
    private FABRevealLayout revealedFabLayout;
    private RelativeLayout sliderContainer;
    /**
     * Item count recorded when the last page request was triggered; with loadingMore it keeps one
     * bottom-of-scroll event from asking for the same page repeatedly.
     */
    private int lastLoadTrigger = 0;
    private int totalItemCount, lastVisibleItem;
    private boolean loadingMore = false;
    private Toolbar toolbar;
    private SliderPlayer player;
    private MediaPlayer mediaPlayer;
    private Timer progressTimer;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Whether the player panel is open, kept in step by the reveal listener and cleared on
     * completion; onPrepared starts playback only if the panel is still open when buffering ends.
     */
    private boolean revealOpen = false;
    /**
     * Random id from generateNotificationId, fixed for one download so every notify and cancel in
     * downloadAudio targets the same notification.
     */
    private int notificationId;
    /**
     * Set once onPrepared has started playback; while true, reopening the panel does not call
     * preparePlayer again.
     */
    private boolean playbackStarted = false;
    private BroadcastReceiver myReceiver;

    /**
     * Guards the one-time first load in setUserVisibleHint; onDestroyView clears it so a rebuilt
     * view loads again.
     */
    private boolean initialized = false;
    /**
     * Stream and download address of the first podcast entry, filled only from a start response.
     * Package-private because StoragePermissionListener reads it to derive the file name.
     */
    String audioUrl = "";
    /**
     * Page sent with every request: 0 for the first load and after a refresh or onDestroyView,
     * incremented by the scroll listener just before each further request.
     */
    private int pageNumber = 0;

    /**
     * Night mode is applied again here when the broadcast arrives, so the colours must match the
     * ones set in onCreateView. The receiver is registered in onResume and unregistered in onDestroyView.
     */
    private void createNightModeReceiver() {
        // The receiver needs the views bound in onCreateView, which creates it after bindViews,
        // and it reads the mode afresh on each broadcast rather than keeping it in a field.
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the one action it is registered for is handled; a true mode selects the
                // night colours for the list, the slider container and the root layout.
                if (action.equals("CyroFen.setNight")) {
                    if (G.getUserHelper().getMode()) {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
                        sliderContainer.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), R.color.background_night));
                        coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
                    } else {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
                        sliderContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
                        coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
                    }
                    // The adapter is null until a response has been shown, so the list is only
                    // refreshed once it exists.
                    if (adapter != null) adapter.refresh();
                }
            }
        };
    }

    /**
     * Jumps the bar to 15 and animates it back to 0 over 300 ms through its progress property, a
     * short bounce when the panel opens. ObjectAnimator finds setProgress by the property name, so
     * the string must stay "progress".
     */
    private void bounceSeekBar(SeekBar seekBar) {
        seekBar.setProgress(15);
        ObjectAnimator anim = ObjectAnimator.ofInt(seekBar, "progress", 15, 0);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    private void setFabRevealListener() {
        // Called from onCreateView and again on the first visible hint. The two callbacks keep
        // revealOpen matching the side on screen; on opening, the stop button is bound to this
        // layout and the layout is kept in revealedFabLayout so onCompletion can close the panel.
        fabRevealLayout.setOnRevealChangeListener(new OnRevealChangeListener() {
            @Override
            public void onMainViewAppeared(FABRevealLayout view, View secondaryView) {
                revealOpen = false;
                animateTitles();
            }

            @Override
            public void onSecondaryViewAppeared(FABRevealLayout view, View secondaryView) {
                revealOpen = true;
                onRevealOpened();
                setStopClickListener(view);
                revealedFabLayout = view;
            }
        });
    }

    /**
     * Whole seconds are truncated and minutes are not capped at 60: 754,300 ms gives 754 s, that
     * is 12 min 34 s, shown as 12:34, and 3,725,000 ms gives 62:05. Locale.ENGLISH keeps the
     * digits ASCII whatever the device locale.
     */
    private String formatDuration(long milliseconds) {
        int seconds = (int) (milliseconds / 1000);
        int minutes = seconds / 60;
        seconds %= 60;
        return String.format(Locale.ENGLISH, "%02d", minutes) + ":"
                + String.format(Locale.ENGLISH, "%02d", seconds);
    }

    /**
     * Must run right after rootView is inflated, since every later method uses these fields. The
     * toolbar is looked up through requireActivity() because it belongs to the host activity's
     * layout, not to this fragment's view; requireActivity() throws if the fragment is not
     * attached.
     */
    private void bindViews() {

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3,
                R.color.gplus_color_4, R.color.deep_orange_A200
        );

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_view);
        sliderContainer = (RelativeLayout) rootView.findViewById(R.id.slider_relative_layout);
        slider = (SliderLayout) rootView.findViewById(R.id.slider);
        fabRevealLayout = (FABRevealLayout) rootView.findViewById(R.id.fab_reveal_layout);
        albumTitleText = (TextView) rootView.findViewById(R.id.album_title_text);
        artistNameText = (TextView) rootView.findViewById(R.id.artist_name_text);
        previousButton = (ImageView) rootView.findViewById(R.id.previous);
        stopButton = (ImageView) rootView.findViewById(R.id.stop);
        nextButton = (ImageView) rootView.findViewById(R.id.next);
        songProgressBar = (SeekBar) rootView.findViewById(R.id.song_progress_bar);
        durationText = (TextView) rootView.findViewById(R.id.text_music_duration);
        currentDurationText =
                (TextView) rootView.findViewById(R.id.text_music_current_duration);
        titleText = (TextView) rootView.findViewById(R.id.titleZarand);
        songTitleText = (TextView) rootView.findViewById(R.id.song_title_text);
        downloadButton = (LinearLayout) rootView.findViewById(R.id.download_sound);
        adImage = (ImageView) rootView.findViewById(R.id.pic_advertising);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadMoreProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_load_more);

        toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        // A single-column vertical grid. The findLastVisibleItemPosition() call on this manager supplies the last visible
        // position that the scroll paging uses.
        layoutManager = new RtlGridLayoutManager(G.getContext(), 1, RecyclerView.VERTICAL, false);
    }

    /**
     * The request is tagged with TAG, so AndroidNetworking.forceCancel(TAG) in onDestroyView and onDestroy can cancel every request from
     * this fragment in one call.
     */
    private void sendPostRequest(String url, Map<String, String> params,
                                 StringRequestListener callback) {
        // Each entry of params becomes a body parameter of the POST, and getAsString hands the
        // response to the listener as a String without blocking the caller.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);

        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);

        request.build().getAsString(callback);
    }

    /**
     * The start key is added for a start request or for any request on page 0. Example: a refresh
     * with pageNumber 0 sends Package, page=0, start=true and type=all; the scroll listener, after
     * raising pageNumber to 1, sends page=1 with no start key; a retry of a non-start request that
     * runs after pageNumber has been reset to 0 sends start=false.
     */
    private Map<String, String> buildPostParams(boolean isStart) {
        Map<String, String> postParam = new HashMap<>();
        postParam.put("Package", G.getContext().getPackageName());
        postParam.put("page", String.valueOf(pageNumber));

        if (isStart || pageNumber == 0) {
            postParam.put("start", String.valueOf(isStart));
        }

        postParam.put("type", "all");
        return postParam;
    }

    /**
     * Shows one TapTargetView on the fab; only a tap on that target starts a three-step sequence
     * over the toolbar's account item, search item and navigation icon. Only onSequenceFinish
     * records the tutorial as shown, so if the sequence never finishes, the isHelperShown check in
     * onCreateView runs it again when the view is next created. The ids 1 to 3 let onSequenceStep
     * tell the steps apart.
     */
    private void showTutorial() {
        final TapTargetSequence tutorialSequence = new TapTargetSequence(getActivity());

        TapTarget accountBtn = TapTarget.forToolbarMenuItem(
                toolbar, R.id.account_btn, "ثبت نام و ورود به حساب کاربری",
                "با کلیک روی این آیکون میتوانید یک حساب کاربری جدید ایجاد کنید یا وارد حساب کاربری که قبلا ایجاد کرده اید بشوید."
        );
        // cancelable(false) means a tap outside does not end the step; the target itself must be
        // tapped. The menu target is not given this setting.
        accountBtn.cancelable(false);
        accountBtn.id(1);

        TapTarget searchBtn = TapTarget.forToolbarMenuItem(
                toolbar, R.id.search_btn, "جستجو",
                "با کلیک روی این آیکون میتوانید خبر مورد نظر خود را جستجو کنید. "
        );
        searchBtn.cancelable(false);
        searchBtn.id(2);

        TapTarget menuBtn = TapTarget.forToolbarNavigationIcon(toolbar, "منوی برنامه",
                "سایر امکانات اپلیکیشن نوای خبر ( آب و هوا ، اوقات شرعی ، تنظیمات و ... )را می توانید در این قسمت مشاهده کنید.");
        menuBtn.id(3);
        tutorialSequence.targets(
               accountBtn,
                searchBtn,
                menuBtn
        );

        tutorialSequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                G.getCacheHelper().setHelperShown(true);
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean isTarget) {
                String message = "Clicked on " + lastTarget.id();
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
            }
        });

        SpannableString podcastDescription = new SpannableString(
                "در این بخش میتوانید پادکست های خبری و فایل های صوتی انتشار شده توسط نوای خبر را گوش داده و دانلود کنید."
        );
        FragmentActivity activity = getActivity();
        TapTarget target3 = TapTarget.forView(
                rootView.findViewById(R.id.fab), "پادکست", podcastDescription
        );
        target3.cancelable(false);
        // tintTarget(false) draws the fab with its own colours inside the highlight.
        target3.tintTarget(false);

        TapTargetView.showFor(activity, target3,
                new TapTargetView.Listener() {
                    @Override
                    public void onOuterCircleClick(TapTargetView tapTargetView) {
                        super.onOuterCircleClick(tapTargetView);
                    }

                    @Override
                    public void onTargetClick(TapTargetView tapTargetView) {
                        super.onTargetClick(tapTargetView);
                        // The toolbar sequence starts from here only, after the super call lets
                        // the library close this first view.
                        tutorialSequence.start();
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
                    }
                });
    }

    /**
     * Each click gets a new random notification id, so a second download does not reuse the first
     * one's notification, and downloadPercent restarts at 0; downloadAudio reads both. The
     * permission result goes to StoragePermissionListener, which calls downloadAudio on grant.
     */
    private void onDownloadClicked(View view) {
        generateNotificationId();
        downloadPercent = 0;
        new PermissionRequester().requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE",
                new StoragePermissionListener(this));
    }

    /**
     * Pausing, not stopping, keeps the prepared player and its position, and pausedByUser makes
     * the next opening resume it. revealMainView then closes the panel, and the reveal listener
     * clears revealOpen.
     */
    private void setStopClickListener(final FABRevealLayout view) {
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                /* debounce repeated clicks */
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                // Only accepted clicks update the time, so the window runs from the last accepted
                // one. With clicks at 10,000 ms and 10,600 ms the second is ignored; a third at
                // 11,100 ms is accepted because 1,100 ms is not under 1,000.
                lastClickTime = SystemClock.elapsedRealtime();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    pausedByUser = true;
                }
                view.revealMainView();
            }
        });
    }

    /**
     * The returned listener keeps isStart so a retry repeats the same kind of request. Both
     * outcomes first hide the load-more bar and end the refresh spinner, which the scroll listener
     * or loadPosts turned on.
     */
    private StringRequestListener createPostsCallback(final boolean isStart) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                loadMoreProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                // A non-zero code is an HTTP error from the server. A zero code with the detail
                // "connectionError" means no network. Both cases offer a retry that repeats the
                // request with the same isStart.
                if (anError.getErrorCode() != 0) {
                    String errorCode = "onError errorCode : " + anError.getErrorCode();
                    String errorBody = "onError errorBody : " + anError.getErrorBody();
                    String errorDetail = "onError errorDetail : " + anError.getErrorDetail();

                    G.showRetryDialog(
                            getActivity(),
                            "خطا در سرور( خطا " + anError.getErrorCode() + ")",
                            false, new G.RetryCallback() {
                                @Override
                                public void onRetry() {
                                    loadPosts(isStart);
                                }
                            }
                    );

                } else if (anError.getErrorDetail() != null && anError.getErrorDetail()
                                                          .equals("connectionError")) {
                    G.showRetryDialog(
                            getActivity(),
                            "خطا در اتصال اینترنت",
                            false, new G.RetryCallback() {
                                @Override
                                public void onRetry() {
                                    loadPosts(isStart);
                                }
                            }
                    );
                } else if (anError.getErrorDetail().equals("requestCancelledError")) {
                }
            }

            // Parses the body with Gson into LikeResponse and acts only when getError() is false.
            // The ad, then the posts and podcast, are handled in that order; an exception at any
            // point, including the null result Gson gives for an empty body, is logged and shown
            // as a toast, and whatever was applied before it stays on screen.
            @Override
            public void onResponse(String response) {
                String tag = TAG;
                String msg = "onResponse: " + response;

                loadMoreProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                try {
                    LikeResponse requestResult =
                            G.getGson().fromJson(response, LikeResponse.class);

                    if (!requestResult.getError()) {

                        // An activity flag other than "1" hides the image; a null flag or "1"
                        // shows it, provided the picture value is present and not the text "null".
                        // Example: flag "0" hides the ad; flag "1" with a .gif picture shows it,
                        // stores the link and takes the GIF path below. With flag "1" and no
                        // picture the visibility is left as it was.
                        if (requestResult.getActiveAdvertising() != null && !requestResult.getActiveAdvertising()
                                                                       .equals("1")) {
                            adImage.setVisibility(View.GONE);
                        } else if (requestResult.getPicAdvertising() != null && !requestResult.getPicAdvertising()
                                                                              .equals("null")) {
                            adImage.setVisibility(View.VISIBLE);
                            adLink = requestResult.getUrlAdvertising();
                            String tag2 = TAG;
                            String msg2 = "getMimeType : " + G.getMimeType(requestResult.getPicAdvertising());
                            // GIFs are loaded through the asGif() builder so that they animate. Other
                            // images use the plain load path. Both show R.drawable.ads as the
                            // placeholder.
                            if (requestResult.getPicAdvertising() != null && G.getMimeType(requestResult.getPicAdvertising())
                                                                      .equals("image/gif")) {
                                RequestBuilder ba = (RequestBuilder) Glide.with(
                                        getActivity())
                                                                .asGif()
                                                                .load(requestResult.getPicAdvertising())
                                                                .placeholder(R.drawable.ads);
                                ba.into(adImage);
                            } else if (requestResult.getPicAdvertising() != null) {
                                RequestBuilder ba =
                                        (RequestBuilder) Glide.with(getActivity())
                                                                .load(requestResult.getPicAdvertising())
                                                                .placeholder(R.drawable.ads);
                                ba.into(adImage);
                            }
                        }

                        // A start response replaces the list with a fresh adapter, starts a
                        // SliderPlayer over the banners and fills the panel from podcast entry 0;
                        // if the podcast list is empty, get(0) throws and the catch below handles
                        // it after the posts and slider are already shown. A later page is
                        // appended to the existing adapter. A non-start response with no adapter
                        // yet on page 0 builds the list and slider but leaves the podcast fields
                        // untouched.
                        if (isStart) {
                            showPosts(requestResult.getNews());
                            player = new SliderPlayer(getActivity(), slider, requestResult.getBanners());
                            player.start();
                            songTitleText.setText(requestResult.getPodcast()
                                                               .get(0)
                                                               .getText());
                            albumTitleText.setText(requestResult.getPodcast()
                                                               .get(0)
                                                               .getTitle());
                            audioUrl = requestResult.getPodcast()
                                                     .get(0)
                                                     .getLinkSound();
                        } else if (!isStart && adapter != null) {
                            adapter.addPosts(requestResult.getNews());
                        } else if (!isStart && pageNumber == 0) {
                            showPosts(requestResult.getNews());
                            player = new SliderPlayer(getActivity(), slider, requestResult.getBanners());
                            player.start();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error onResponse : " + e);
                    Toast.makeText(G.getContext(), "Exception" + e, Toast.LENGTH_SHORT)
                         .show();
                }
                // Runs after success and after a caught exception alike, so the shimmer gives way
                // to the content once any response arrives; onError does not reach here and leaves
                // the shimmer showing.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Turns the refresh spinner on before sending; both callback paths turn it off. Used for the
     * first load and for retries from the error dialogs.
     */
    private void loadPosts(boolean isStart) {
        swipeRefreshLayout.setRefreshing(true);
        sendPostRequest(
                "https://www.news-portal.example/app-api/post/readPosts", buildPostParams(isStart),
                createPostsCallback(isStart)
        );
    }

    /**
     * Sets scale 0 at once, then grows to 1 over 500 ms after delayMillis; the overshoot
     * interpolator passes 1 briefly before settling, and the staggered delays in animateTitles and
     * onRevealOpened make the views pop in one after another.
     */
    private void animateScaleIn(View target, long delayMillis) {
        target.setScaleX(0);
        target.setScaleY(0);
        target.animate()
              .scaleX(1)
              .scaleY(1)
              .setDuration(500)
              .setStartDelay(delayMillis)
              .setInterpolator(new OvershootInterpolator())
              .start();
    }

    /**
     * Relies on notificationId and downloadPercent set by onDownloadClicked and on audioUrl from a
     * start response. Order matters: on Build.VERSION_CODES.O and newer the Download channel must
     * exist before notifications are posted to it, the first notification and the dialog appear
     * before the request is sent, and the progress listener is attached before startDownload.
     * Package-private so the permission and overwrite listeners can call it.
     */
    final void downloadAudio(final String fileName) {

        notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with no sound, lights or vibration keeps the frequent progress
            // updates quiet.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel =
                    new NotificationChannel("Download", "Download", importance);
            mChannel.setDescription("no sound");
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationBuilder = new NotificationCompat.Builder(getActivity(), "Download");
        notificationBuilder.setContentTitle("فایل صوتی خلاصه آخرین اخبار");
        notificationBuilder.setContentText("در حال آماده سازی برای دانلود...");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_logo_notificion);

        notificationManager.notify(notificationId, notificationBuilder.build());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("در حال آماده سازی برای دانلود ...");
        // Back and outside taps do not close the dialog, so it ends only through its buttons or
        // the download callbacks. The cancel button also deletes the channel on O and newer, and
        // cancel(TAG) stops every request carrying this fragment's tag, including any posts
        // request in flight.
        progressDialog.setCancelable(false);
        progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, "لغو دانلود",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        notificationManager.cancel(notificationId);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.deleteNotificationChannel(
                                    "Download"
                            );
                        }
                        AndroidNetworking.cancel(TAG);
                    }
                }
        );
        // Closing only hides the dialog; the download goes on and its progress stays visible in
        // the notification.
        progressDialog.setButton(
                DialogInterface.BUTTON_POSITIVE, "بستن",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        progressDialog.show();
        ANRequest.DownloadBuilder downloadRequestBuilder =
                AndroidNetworking.download(audioUrl, G.downloadDir.toString(), fileName);
        downloadRequestBuilder.setTag(TAG);
        downloadRequestBuilder.doNotCacheResponse();
        downloadRequestBuilder.setPriority(Priority.MEDIUM);

        ANRequest downloadRequest = downloadRequestBuilder.build();
        downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // The percentage is rounded down to a whole number. For example, 3,500,000 of
                // 10,000,000 bytes gives 35. Without a known length (totalBytes 0 or less) no
                // percentage is computed.
                int progress = totalBytes > 0 ? (int) ((bytesDownloaded * 100) / totalBytes) : 0;

                String percentProgress = "";
                // Updates happen only on a rise in the whole percentage: callbacks reporting 35,
                // 35 and 36 after 34 give two updates. A value of 0, including the unknown-length
                // case, never passes because downloadPercent starts at 0.
                if (progress > downloadPercent) {
                    notificationBuilder.setProgress(100, progress, false);
                    percentProgress = "در حال دانلود " + progress + "%";
                    notificationBuilder.setContentText(percentProgress);
                    notificationManager.notify(
                            notificationId, notificationBuilder.build()
                    );

                    String tag = TAG;
                    String msg = "onProgress: " + progress;
                    progressDialog.setMessage(
                            "در حال دانلود " + progress + "%"
                    );

                    downloadPercent = progress;
                }

                // A callback whose byte count equals the known total marks completion: a success
                // toast names the folder, and the notification switches to the done text with its
                // bar removed. onDownloadComplete later sets the same text again and adds a
                // content intent.
                if (bytesDownloaded != 0 && totalBytes != 0 && bytesDownloaded == totalBytes) {
                    Context context = G.getContext();
                    File downloadDir = G.downloadDir;
                    CustomToast.makeSuccess(
                            context,
                            "دانلود فایل به اتمام رسید و در مسیر " + downloadDir
                                    + " ذخیره شد", Toast.LENGTH_LONG
                    ).show();
                    notificationBuilder.setContentText("دانلود با موفقیت انجام شد");
                    notificationBuilder.setProgress(0, 0, false);//إزالة شريط التقدم
                    notificationManager.notify(
                            notificationId, notificationBuilder.build()
                    );

                    //media scanner
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String fStr = downloadDir.toString();
                        File testFile = new File(fStr, fileName);
                        MediaFileScanner msf =
                                new MediaFileScanner(getActivity(), testFile);
                    } else {
                        getActivity().sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse(
                                                "file://" + Environment.getExternalStorageDirectory()
                                        )
                                )
                        );
                    }
                }
            }
        });

        downloadRequest.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.cancel(notificationId);
                    notificationManager.deleteNotificationChannel(
                            "Download"
                    );
                } else {
                    notificationManager.cancel(notificationId);
                }
            }

            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                notificationBuilder.setContentText("دانلود با موفقیت انجام شد");
                notificationBuilder.setProgress(0, 0, false);//إزالة شريط التقدم

                android.content.Intent notificationIntent =
                        new android.content.Intent();

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        getActivity(), 0, notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE
                );
                notificationBuilder.setContentIntent(pendingIntent);

                notificationManager.notify(
                        notificationId, notificationBuilder.build()
                );
            }
        });
    }

    /**
     * Releases any earlier player first, so this fragment holds at most one MediaPlayer. The new
     * one prepares asynchronously from audioUrl; an IOException from setDataSource is only
     * printed, leaving the player unprepared.
     */
    private void preparePlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getActivity(), Uri.parse(audioUrl));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If the panel was closed or paused while buffering, the stream is prepared
                    // but not started; the controls are bound either way, so a later resume in
                    // onRevealOpened finds them ready.
                    if (revealOpen && !pausedByUser) {
                        mp.start();
                        playbackStarted = true;
                    }
                    setupPlayerControls();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    pausedByUser = false;
                    revealOpen = false;
                    // stop and reset return the player to its idle state, so it cannot play again
                    // until it is given a source and prepared anew.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    try {
                        // The panel closes and playbackStarted clears only when all three checks
                        // pass; any exception from these calls is logged. While playbackStarted
                        // stays true, onRevealOpened does not prepare the stream again.
                        if (playbackStarted && mediaPlayer.getDuration()
                                == mediaPlayer.getCurrentPosition() && !mediaPlayer.isPlaying()) {
                            revealedFabLayout.revealMainView();
                            playbackStarted = false;
                        }

                    } catch (Exception e) {
                        Log.e(
                                TAG, "onCompletion: ", e
                        );
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter each time, so a start response replaces the list instead of adding to it.
     * Nested scrolling is off so the list scrolls as part of the NestedScrollView, which is why
     * paging is driven by that view's scroll listener.
     */
    private void showPosts(List<Posts> posts) {
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PostsAdapter(getActivity(), "", "", "");
        adapter.addPosts(posts);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Call only after the player is prepared, because getDuration() is used as the seek bar
     * maximum. Each call cancels the previous Timer and starts a new one.
     */
    private void setupPlayerControls() {
        durationText.setText(formatDuration(mediaPlayer.getDuration()));
        currentDurationText.setText(formatDuration(0));
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Skips 5,000 ms either way from the current position: at 12,000 ms next
                        // seeks to 17,000 and previous to 7,000.
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
                    }
                }
        );
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);
                    }
                }
        );
        // The maximum is the duration in milliseconds, so bar values are playback positions that
        // go straight to seekTo, and the timer task can write positions straight back.
        songProgressBar.setMax(mediaPlayer.getDuration());
        songProgressBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser
                    ) {
                        // The timer's own setProgress calls also reach onProgressChanged; the
                        // fromUser check keeps them from seeking the player to where it already
                        // is.
                        if (fromUser) {
                            mediaPlayer.seekTo(progress);
                        }
                    }
                }
        );

        try {
            if (progressTimer != null) progressTimer.cancel();
            progressTimer = new Timer();
            // The task runs at once and then every 1,000 ms until the Timer is cancelled here or
            // in onDestroy.
            progressTimer.schedule(new PlaybackProgressTask(), 0, 1000);
        } catch (Exception e) {
            String message = "timer: " + e;
        }
    }

    private void animateTitles() {
        animateScaleIn(albumTitleText, 50);
        animateScaleIn(artistNameText, 150);
    }

    /**
     * Besides the staggered animations, picks one of three player paths. Example: on the first
     * opening nothing is playing and playbackStarted is false, so preparePlayer runs; after the
     * stop button has paused it, pausedByUser is set and the same player resumes; if audio is
     * still playing, only the controls and timer are rebound.
     */
    private void onRevealOpened() {
        animateScaleIn(songProgressBar, 0);

        bounceSeekBar(songProgressBar);
        animateScaleIn(songTitleText, 100);
        animateScaleIn(downloadButton, 100);
        animateScaleIn(titleText, 50);
        animateScaleIn(previousButton, 150);
        animateScaleIn(stopButton, 100);
        animateScaleIn(nextButton, 200);

        if (pausedByUser && mediaPlayer != null) {
            mediaPlayer.start();
            setupPlayerControls();
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            setupPlayerControls();
        } else if (revealOpen && !playbackStarted) {
            preparePlayer();
        }
    }

    /**
     * A swipe already shows the spinner, so the request is sent directly rather than through
     * loadPosts. The page is reset to 0, the content is hidden behind the shimmer until
     * onResponse, and the posts and slides are cleared before the start request.
     */
    private void setRefreshListener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 0;
                scrollView.setVisibility(View.GONE);
                loadMoreProgressBar.setVisibility(View.GONE);
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                if (adapter != null) adapter.clearPosts();
                if (slider != null) {
                    slider.removeAllSliders();
                }
                sendPostRequest(
                        "https://www.news-portal.example/app-api/post/readPosts", buildPostParams(true),
                        createPostsCallback(true)
                );
            }
        });
    }

    /**
     * Clearing initialized and pageNumber makes the next visible hint reload from page 0 into the
     * new view. forceCancel(TAG) stops posts requests and any download still running, and the
     * receiver registered in onResume is removed along with the views it touches.
     */
    @Override
    public void onDestroyView() {
        initialized = false;
        pageNumber = 0;
        if (adapter != null) {
            adapter.clearPosts();
            slider.stopAutoCycle();
        }
        if (slider != null) {
            slider.stopAutoCycle();
        }
        AndroidNetworking.forceCancel(TAG);
        LocalBroadcastManager.getInstance(getActivity())
                             .unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    /**
     * Auto-cycling stops in onPause and onStop and restarts in onResume, so slides do not advance
     * while the page is off screen.
     */
    @Override
    public void onPause() {
        slider.stopAutoCycle();
        super.onPause();
    }

    /**
     * Loads the first page and rebinds the reveal listener the first time the fragment is reported
     * visible for this view. The work is posted rather than run inline, so it runs after this call
     * returns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !initialized) {
            G.getHandler()
                      .post(new Runnable() {
                          @Override
                          public void run() {
                              loadPosts(true);
                              setFabRevealListener();
                              initialized = true;
                          }
                      });
        }
    }

    /**
     * Unregistering before registering keeps a resumed fragment from holding two registrations;
     * LocalBroadcastManager ignores removing a receiver that is not registered. myReceiver comes
     * from onCreateView, which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        slider.startAutoCycle();
        LocalBroadcastManager.getInstance(getActivity())
                             .unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                             .registerReceiver(
                                     myReceiver,
                                     new IntentFilter("CyroFen.setNight")
                             );
    }

    @Override
    public void onStop() {
        slider.stopAutoCycle();
        super.onStop();
    }

    /**
     * nextInt(8999) yields 0 to 8998, so the id always falls in 1000 to 9998.
     */
    public void generateNotificationId() {
        Random rand = new Random();
        notificationId = rand.nextInt(8999) + 1000;
    }

    /**
     * Builds the view in a fixed order: views are bound first, the shimmer runs while the content
     * stays invisible until onResponse, and listeners are attached before the receiver is created
     * for onResume. Any exception from the tutorial is only logged, so the page still builds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        bindViews();
        shimmerLayout.startShimmer();

        scrollView.setVisibility(View.INVISIBLE);

        setRefreshListener();

        setFabRevealListener();

        if (!G.getCacheHelper().isHelperShown()) {
            try {
                showTutorial();
            } catch (Exception e) {
                Log.e(TAG, "Exception helperView: " + e);
            }
        }
        if (G.getUserHelper().getMode()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            sliderContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
        } else {
            sliderContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
        }

        downloadButton.setOnClickListener(view -> onDownloadClicked(view));

        // The player outlives the view, being released only in onDestroy, so if audio is still
        // playing when the view is rebuilt the panel is reopened to show it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            fabRevealLayout.revealSecondaryView();
        }

        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(final NestedScrollView view, int i, final int y, int i2,
                              int oldY) {

                    try {

                        // Fires only at the exact bottom, where the scroll offset equals content
                        // height minus viewport height: with 5,000 px of content in an 1,800 px
                        // view that is y = 3,200. Before the first response the adapter is null,
                        // and the resulting exception is caught and logged.
                        if (y == (view.getChildAt(
                                0).getMeasuredHeight() - view.getMeasuredHeight())) {
                            String tag = TAG;

                            totalItemCount = adapter.getItemCount();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                            // Trace with 10 items and the last one visible: lastLoadTrigger 0 lets
                            // page 1 be requested, the bar shows, and 10 is recorded. Another
                            // bottom hit before the page arrives drops the trigger to 7, but the
                            // visible bar blocks a second request. When 10 more arrive the count
                            // 20 exceeds 10 and page 2 is requested. Lists of three items or fewer
                            // never page.
                            if (lastLoadTrigger >= totalItemCount) {
                                lastLoadTrigger = totalItemCount - 3;
                            }
                            if (totalItemCount > 3) {
                                if (lastLoadTrigger <= totalItemCount) {
                                    if (loadingMore) loadingMore = false;
                                }
                                // One of the last two items must be visible: with 20 items,
                                // lastVisibleItem must exceed 17.
                                if (!loadingMore && lastVisibleItem > (totalItemCount - 3)
                                        && (totalItemCount > lastLoadTrigger)) {

                                    //for avoiding unwanted load

                                    if (loadMoreProgressBar.getVisibility()
                                            == View.GONE) {
                                        // pageNumber rises before the parameters are built so the
                                        // request carries the new page; after a failure it stays
                                        // raised, and the retry sends the same page again.
                                        pageNumber = pageNumber + 1;
                                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                                        sendPostRequest(
                                                "https://www.news-portal.example/app-api/post/readPosts",
                                                buildPostParams(false),
                                                createPostsCallback(false)
                                        );
                                    }

                                    loadingMore = true;
                                    lastLoadTrigger = totalItemCount;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onScrollChange: ", e);
                    }
                }
            });
        }

        // Clicks do nothing until an ad link is stored. Links containing the site query prefix
        // checked here open MainActivity with the link as data; others are first tried with a
        // browser-specific navigate URI, and if that start throws, the plain link goes to an
        // ACTION_VIEW chooser.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adLink != null) {
                    if (adLink.contains("https://www.news-portal.example/?")) {
                        Intent drawerIntent =
                                new Intent(getActivity(), MainActivity.class);
                        drawerIntent.setData(Uri.parse(adLink));
                        startActivity(drawerIntent);
                    } else {
                        try {
                            Uri uri = Uri.parse("googlechrome://navigate?url=" + adLink);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } catch (Exception e) {
                            String tag = TAG;
                            String msg = "Exception: " + adLink;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(adLink));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(
                                    Intent.createChooser(
                                            i, "انتخاب مرورگر..."
                                    )
                            );
                        }
                    }
                }
            }
        });
        createNightModeReceiver();
        return rootView;
    }

    /**
     * Releases what outlives the view: the MediaPlayer is released and nulled, which the timer
     * task's null check relies on, and the Timer is purged and cancelled so no more progress ticks
     * run. forceCancel(TAG) again cancels any remaining tagged requests.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
        }
        AndroidNetworking.forceCancel(TAG);
        super.onDestroy();
    }

    /**
     * Runs on the Timer thread and moves the UI work to the main thread. It checks getActivity() for null
     * because the fragment may already be detached.
     */
    private class PlaybackProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A paused or stopped player leaves the bar and time where they are;
                            // the position is in milliseconds, matching the maximum set from
                            // getDuration. If reading it throws, both are reset to zero.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                try {
                                    songProgressBar.setProgress(
                                            mediaPlayer.getCurrentPosition());
                                    currentDurationText.setText(
                                            formatDuration(
                                                    mediaPlayer.getCurrentPosition()
                                            )
                                    );
                                } catch (Exception e) {
                                    songProgressBar.setProgress(0);
                                    currentDurationText.setText(formatDuration(0));

                                    Log.e(
                                            TAG, "run: " + e
                                    );
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                String message = "run: " + e;
            }
        }
    }
}
