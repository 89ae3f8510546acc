/*
 * Shows a paged list of PeopleTalk items and lets signed-in users add one through
 * AddPeoplesTalkDialog. The first load, the empty-list button, swipe refresh and load-more all
 * call requestMessages with buildParams. Responses go to a separate MessagesResponseHandler, which
 * reads and writes this activity's package-private fields (adapter, progress bars, layouts, page,
 * activityRef, TAG) directly. For that reason those fields cannot be made private. The isRefresh
 * flag given to each handler decides whether showMessages rebuilds the list or results are
 * appended.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.PeopleTalkAdapter;
import app.dialog.AddPeoplesTalkDialog;
import app.recycler.animation.TranslateYAnimationAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * These fields are package-private because MessagesResponseHandler and the Retry*Callback
	 * classes use them directly.
	 */
	final Activity activityRef = this;
	static final String TAG = MessagesActivity.class.getSimpleName();
	PeopleTalkAdapter adapter;
	SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	CoordinatorLayout coordinatorLayout;
	LinearLayout emptyListLayout;
	ProgressBar progressBar;
	ProgressBar loadMoreProgress;
	private AppCompatImageView refreshEmptyImage;

	private LinearLayout sendLayout;
	private FrameLayout frameLayout;
	private AppCompatImageButton backButton;
	private FloatingActionButton fab;
	private TextView titleView;
	/**
	 * Shared page index. onLoadMore increments it; refresh, the empty-list button and onDestroy
	 * reset it. The handler reads it to decide when an error means the list is empty.
	 */
	int page = 0;

	/**
	 * Must run after setContentView with activity_peoples_talk, since every lookup searches that
	 * layout.
	 */
	private void initViews() {
		recyclerView = findViewById(R.id.recyclerView);
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources( R.color.refresh_progress_1,
					R.color.refresh_progress_2, R.color.refresh_progress_3);
		loadMoreProgress = findViewById(R.id.progressShowMore);
		progressBar = findViewById(R.id.progressBar);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		fab = findViewById(R.id.fab);
		emptyListLayout = findViewById(R.id.linerLayoutEmptyList);
		Toolbar toolbar = findViewById(R.id.toolBar);
		backButton = findViewById(R.id.imgBtnBack);
		titleView = findViewById(R.id.titelToolbar);
		frameLayout = findViewById( R.id.FrameLayout );
		sendLayout = findViewById( R.id.layoutSend );
		refreshEmptyImage = findViewById( R.id.refreshEmpty );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peoples_talk);

		initViews();

		if (G.getUserHelper().getMode()){
			frameLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_night ) );
			coordinatorLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_night ) );
		}else{
			frameLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_light ) );
			coordinatorLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.background_light ) );
		}


		Bundle extras = getIntent().getExtras();
		// Unlike the title in MediaActivity, this one is optional; without extras the toolbar
		// keeps the layout's text.
		if ( extras != null ) {
			String titel = getIntent().getExtras().getString("TitelCat");
			titleView.setText( titel );
		}

		setupRefresh();

		refreshEmptyImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		fab.setOnClickListener(this);
		// The first load runs with page 0 and isRefresh true, so a successful result goes through
		// showMessages and builds the adapter.
		loadMessages(true);
	}

	/**
	 * Unlike the posts request, these params carry no "type". The map is rebuilt each call, so it
	 * captures the current page.
	 */
	private Map<String, String> buildParams() {
		Map<String, String> map = new HashMap<>();
		map.put("Package", G.getContext().getPackageName());
		map.put("page", String.valueOf(page));
		map.put("android_id", G.deviceId);

		return map;
	}

	/**
	 * All callers pass the same endpoint. The request is tagged with TAG, which onDestroy passes
	 * to AndroidNetworking.cancel.
	 */
	private void requestMessages(String url, Map<String, String> params, StringRequestListener responseCallback) {
		ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post(url);
		anRequest.addBodyParameter(params);
		anRequest.setPriority(Priority.MEDIUM);
		anRequest.setTag(TAG);
		anRequest.build().getAsString(responseCallback);
	}

	/**
	 * A new handler is created for each request. Its stored isRefresh is reused by every retry it
	 * offers.
	 */
	private StringRequestListener createResponseListener(boolean isRefresh) {
		return new MessagesResponseHandler(this, isRefresh);
	}

	/**
	 * Leaves page unchanged, so retries and the empty-list button ask for whatever page is
	 * current.
	 */
	final void loadMessages(boolean isRefresh) {
		String url = "https://www.newsportal.example/app-api/messages/readMessages";
		requestMessages(url, buildParams(), createResponseListener(isRefresh));
	}

	/**
	 * Called by the handler after a refresh succeeds. The RecyclerView gets the
	 * TranslateYAnimationAdapter wrapper, while the adapter field keeps the inner
	 * PeopleTalkAdapter that later pages are appended to.
	 */
	final void showMessages(List<PeopleTalk> peopleTalks) {
		RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(G.getCurrentActivity(), 1, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);

		adapter = new PeopleTalkAdapter(activityRef);
		adapter.addTalks(peopleTalks);
		TranslateYAnimationAdapter ripleAdapter = new TranslateYAnimationAdapter<>(adapter, recyclerView);
		recyclerView.setAdapter(ripleAdapter);

		new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is incremented before the params are built, so the request asks for the
				// next page; isRefresh false makes the handler append.
				page = page + 1;
				loadMoreProgress.setVisibility(View.VISIBLE);
				requestMessages("https://www.newsportal.example/app-api/messages/readMessages", buildParams(), createResponseListener(false));
			}
		});
	}

	private void setupRefresh(){
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets page and clears the list before requesting. progressBar is not shown here
				// because the swipe spinner is already visible.
				page = 0;
				if (adapter != null) adapter.clearTalks();
				requestMessages("https://www.newsportal.example/app-api/messages/readMessages", buildParams(), createResponseListener(true));
			}
		});
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.refreshEmpty: {
				emptyListLayout.setVisibility(View.GONE);
				page = 0;
				if (adapter != null) adapter.clearTalks();
				progressBar.setVisibility(View.VISIBLE);
				loadMessages(true);
				break;
			}
			case R.id.fab:
			case R.id.layoutSend:
				// Users who are not logged in are sent to UserLoginActivity and the method returns
				// before the dialog is created. The new-task flag is set on that intent.
				if (!G.getUserHelper().isLoggedIn()) {
					Intent intent = new Intent(activityRef, UserLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityRef.startActivity(intent);
					return;
				}
				AddPeoplesTalkDialog dialog = new AddPeoplesTalkDialog(activityRef);
				dialog.show();
				// The soft keyboard is forced open right after the dialog is shown.
				InputMethodManager imm = ContextCompat.getSystemService(activityRef, InputMethodManager.class);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			case R.id.imgBtnBack:
				activityRef.finish();
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Resets page and passes TAG to AndroidNetworking.cancel before super.onDestroy.
		page = 0;
		AndroidNetworking.cancel(TAG);
		super.onDestroy();
	}
}
