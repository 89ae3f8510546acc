/*
 * Shows a paged list of posts for one media type, taken from the "type" extra, under a toolbar
 * title taken from the "TitelCat" extra. onCreate wires the views and makes the first request.
 * Swipe refresh (refreshPosts), scrolling (loadMore) and the first load, retries and empty-list
 * button (reloadPosts) all go through buildParams and requestPosts, and all share the page field.
 * Each request gets its own listener from createResponseListener, whose isRefresh flag decides
 * whether results replace the list through showPosts or are appended to the current adapter. Every
 * request is tagged with TAG, the same value onDestroy passes to AndroidNetworking.cancel.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;


import app.adapter.PostsAdapter;
import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds this activity for the dialogs and adapter. Inside the anonymous listener, `this` means
	 * the listener, so the listener uses this field instead.
	 */
	private final Activity activityRef = this;
	private PostsAdapter adapter;
	/**
	 * Set once in onCreate, sent as "type" with every request, and passed on to SearchActivity.
	 */
	private String mediaType;
	private static final String TAG = MediaActivity.class.getSimpleName();

	private TextView titel_cetegory;
	private AppCompatImageView refreshEmptyImage;
	private LinearLayout emptyListLayout;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ShimmerFrameLayout shimmerLayout;
	private FrameLayout frameLayout;
	private CoordinatorLayout coordinatorLayout;
	private AppCompatImageButton imgBtnBack;
	private AppCompatImageView imgSearch;
	private ProgressBar progressBar;
	private ProgressBar progressLoadMore;

	/**
	 * Must run after setContentView, because every lookup searches the activity_media layout; the
	 * listener wiring in onCreate depends on these fields being filled.
	 */
	private void initViews() {
		frameLayout =  findViewById( R.id.frame_layout );
		progressBar =  findViewById( R.id.progress_bar );
		coordinatorLayout =  findViewById( R.id.coordinator_layout );
		titel_cetegory =  findViewById( R.id.toolbar_title );
		imgBtnBack =  findViewById( R.id.back_btn );
		swipeRefreshLayout =  findViewById( R.id.swipe_refresh_layout );
		swipeRefreshLayout.setColorSchemeResources( R.color.gplus_color_1,
				R.color.gplus_color_2, R.color.gplus_color_3,
				R.color.gplus_color_4, R.color.deep_orange_A200 );
		recyclerView =  findViewById( R.id.recycler_view );
		progressLoadMore = (ProgressBar) findViewById( R.id.progress_bar_load_more );
		emptyListLayout =  findViewById( R.id.linerLayoutEmptyList );
		refreshEmptyImage =  findViewById( R.id.refreshEmpty );
		shimmerLayout = findViewById( R.id.shimmer );
		imgSearch =  findViewById( R.id.imgSearch2 );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_media );

		initViews();
		setupRefresh();
		refreshEmptyImage.setOnClickListener(this);
		imgBtnBack.setOnClickListener(this);
		imgSearch.setOnClickListener(this);

		// The background is chosen once at creation from the user's night-mode setting and is
		// applied to both the frame and the coordinator.
		if (G.getUserHelper().getMode()){
			frameLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_night ) );
			coordinatorLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_night ) );
		}else{
			frameLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_light ) );
			coordinatorLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_light ) );
		}

		// Both extras are read directly, so callers must start this activity with "type" and
		// "TitelCat" in the intent.
		Bundle extras = getIntent().getExtras();
		mediaType = extras.getString("type");
		titel_cetegory.setText(extras.getString("TitelCat"));


		// shimmerLayout.startShimmer() is called before the first request; the response path later
		// calls stopShimmer() on it and hides it.
		shimmerLayout.startShimmer();
		reloadPosts();
	}

	/**
	 * Zero-based page index shared by every request path. loadMore increments it; refresh, the
	 * empty-list button and onDestroy reset it to 0. The listener also reads it to decide whether
	 * an error means the list is empty.
	 */
	private int page = 0;
	/**
	 * Builds a new map on each call, so "page" reflects the field at that moment; for example,
	 * after two loadMore calls it carries "2".
	 */
	private Map<String, String> buildParams() {
		Map<String, String> map = new HashMap<>();
		map.put("Package", G.getContext().getPackageName());
		map.put("page", String.valueOf(page));
		map.put("android_id", G.deviceId);
		map.put("type", mediaType);

		return map;
	}

	/**
	 * Every post request goes to the same endpoint with the given params and the TAG tag, and the
	 * callback is attached as the last step.
	 */
	private void requestPosts(Map<String, String> params, StringRequestListener responseCallback) {
		ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post("https://www.newsportal.example/app-api/post/readPosts");
		anRequest.addBodyParameter(params);
		anRequest.setPriority(Priority.MEDIUM);
		anRequest.setTag(TAG);
		anRequest.build().getAsString(responseCallback);
	}

	/**
	 * The page is advanced before the params are built, so the request asks for the next page; its
	 * listener appends the results instead of replacing them.
	 */
	private void loadMore() {
		page++;
		progressLoadMore.setVisibility(View.VISIBLE);
		requestPosts(buildParams(), createResponseListener(false));
	}

	/**
	 * Resets to the first page and empties the adapter before requesting. The result is then shown
	 * fresh by showPosts, and an error response lands in the empty-list branch because page is 0.
	 */
	private void refreshPosts() {
		page = 0;
		shimmerLayout.startShimmer();
		shimmerLayout.setVisibility(View.VISIBLE);
		if (adapter != null) adapter.clearPosts();
		requestPosts(buildParams(), createResponseListener(true));
	}

	/**
	 * Each request gets its own listener that captures isRefresh. Both callbacks first hide every
	 * progress indicator and stop the swipe spinner, whichever path started the request.
	 */
	private StringRequestListener createResponseListener(boolean isRefresh) {
		return new StringRequestListener() {
			@Override
			public void onResponse(String n) {
				progressBar.setVisibility( View.GONE );
				progressLoadMore.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false );
				shimmerLayout.stopShimmer();
				shimmerLayout.setVisibility( View.GONE );
				recyclerView.setVisibility( View.VISIBLE );
				try {
					final LikeResponse likeResponse = G.getGson().fromJson(n, LikeResponse.class);
					boolean isError = likeResponse.getErrorNews();

					// On success, a refresh rebuilds the list through showPosts and a load-more
					// appends to the existing adapter; if there is no adapter yet, the appended
					// page is dropped.
					if(!isError){
						if(isRefresh){
							showPosts( likeResponse.getNews());
						}else{
							if(adapter != null) adapter.addPosts(likeResponse.getNews());
						}
						coordinatorLayout.setVisibility( View.VISIBLE );
					}

					// An error flag on page 0 shows the empty-list layout. On a later page it only
					// hides that layout and keeps the items already shown; for example, loadMore
					// reaching page 3 and getting an error leaves the list as it was.
					if (isError && page == 0){
						emptyListLayout.setVisibility( View.VISIBLE );
						coordinatorLayout.setVisibility( View.VISIBLE );
					}else{
						emptyListLayout.setVisibility( View.GONE );
					}

				} catch (Exception e) {
					// Any exception while reading or showing the response leads to the
					// connection-error retry dialog, which reloads.
					G.showRetryDialog(activityRef, getString(R.string.error_conction_internet), true, this::retryRequest);
				}
			}

			@Override
			public void onError(ANError anError) {
				// Error dialogs are chosen in order. A nonzero getErrorCode() gives a server dialog
				// showing that code. A detail of "connectionError" gives the connection message. Any
				// other detail except "requestCancelledError" gives the unexpected-error message. A
				// cancelled request shows no dialog.
				progressBar.setVisibility( View.GONE );
				progressLoadMore.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false );

				// manage error types
				if (anError.getErrorCode() != 0) {
					// received error from server
					G.showRetryDialog(activityRef,"خطا در سرور( خطا "+ anError.getErrorCode()+")",  true, this::retryRefresh);

				} else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
					G.showRetryDialog(activityRef,getString(R.string.error_conction_internet),  true, this::retryProgress);
				} else if ( !anError.getErrorDetail().equals("requestCancelledError")) {
					// consider as unexpected error
					G.showRetryDialog(activityRef,"خطای غیر منتظره رخ داد", true, this::retryReload );
				}
			}

			// The retry helpers differ only in which indicator they show first. All of them repeat
			// the request for the current page with this listener's isRefresh flag.
			private void retryRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				requestPosts(buildParams(), createResponseListener(isRefresh));
			}

			private void retryProgress() {
				progressBar.setVisibility( View.VISIBLE );
				requestPosts(buildParams(), createResponseListener(isRefresh));
			}

			private void retryReload() {
				progressBar.setVisibility( View.VISIBLE );
				requestPosts(buildParams(), createResponseListener(isRefresh));
			}

			private void retryRequest() {
				requestPosts(buildParams(), createResponseListener(isRefresh));
			}
		};
	}

	/**
	 * Does not reset page. Callers that want the first page, such as the empty-list button, set
	 * page to 0 themselves.
	 */
	private void reloadPosts() {
		requestPosts(buildParams(), createResponseListener(true));
	}

	/**
	 * Each call creates a new single-column vertical layout manager, adapter and LoadMoreHelper.
	 * This replaces the adapter field that the append path writes to.
	 */
	private void showPosts(List<Posts> posts) {
		RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(G.getCurrentActivity(), 1, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);

		adapter = new PostsAdapter(activityRef, "", "", "");
		adapter.addPosts(posts);
		recyclerView.setAdapter(adapter);

		// Scrolling near the end triggers loadMore. This hook is set up again every time showPosts
		// runs.
		new LoadMoreHelper().attach(recyclerView, this::loadMore);
	}

	private void setupRefresh() {
		swipeRefreshLayout.setOnRefreshListener(this::refreshPosts);
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		// The empty-list button resets to the first page and clears the list like a swipe refresh,
		// but shows progressBar instead of the shimmer. Back finishes the activity. Search opens
		// SearchActivity with the same media type.
		switch (view.getId()) {
			case R.id.refreshEmpty:
				emptyListLayout.setVisibility(View.GONE);
				page = 0;
				if (adapter != null) adapter.clearPosts();
				progressBar.setVisibility( View.VISIBLE );
				reloadPosts();
				break;
			case R.id.back_btn:
				activityRef.finish();
				break;
			case R.id.imgSearch2:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra( "type",  mediaType);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Resets page and passes TAG to AndroidNetworking.cancel before the framework tears the activity down.
		page = 0;
		AndroidNetworking.cancel(TAG);
		super.onDestroy();
	}
}
