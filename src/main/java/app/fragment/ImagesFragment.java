/*
 * Shows a paged list of the user's uploaded images fetched by POST, with pull-to-refresh,
 * load-more and an empty-state view whose icon retries the first page. onCreateView inflates the
 * layout, wires the views, finishes the host activity when the user is not logged in, and starts
 * loadImages(true). The response listener builds a new adapter for a full load or appends later
 * pages to the existing one. The page field is shared by every request: refresh and the empty-view
 * tap reset it to 0, each load-more increments it, and teardown resets it; requests are tagged
 * with TAG so onDestroyView can cancel them.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.ImageUploadAdapter;
import app.network.response.ImagesResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.ImageUpload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private static final String TAG = ImagesFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ImageUploadAdapter adapter;
    /**
     * Zero-based page sent as the "page" parameter; the retry callbacks use page == 0 to choose
     * between rebuilding the list and appending to it.
     */
    private int page = 0;
    private ProgressBar progressBar, loadMoreProgressBar;
    private LinearLayout emptyListLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout frameLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppCompatImageView refreshEmptyView;

    /**
     * Finds every view once and sets the refresh spinner colors; all later listeners and callbacks
     * rely on these fields.
     */
    private void initViews() {
        refreshEmptyView = rootView.findViewById(R.id.refreshEmpty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadMoreProgressBar = rootView.findViewById(R.id.progressBarLoadMore);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        emptyListLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        frameLayout = rootView.findViewById(R.id.frameLayout);
    }
    /**
     * POSTs the map as form body parameters at medium priority, tagged with TAG for cancellation,
     * and hands the raw body string to the listener.
     */
    private void sendRequest(String url, Map<String, String> params,
                             StringRequestListener listener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(listener);
    }

    /**
     * Sends the package name, the user id and the current page; page is read at call time, so
     * load-more must increment it before calling.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUserId());
        params.put("page", String.valueOf(page));
        return params;
    }

    /**
     * showList is fixed per listener: true builds a new list, false appends to the current
     * adapter.
     */
    private StringRequestListener createResponseListener(boolean showList) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                // Both progress bars and the refresh spinner are cleared before any error
                // handling, so none stays visible after a failure.
                progressBar.setVisibility(View.GONE);
                loadMoreProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                if (error.getErrorCode() != 0) { // the server answered with an error code
                    final String errorMessage = "خطا در سرور" + "( خطا " + error.getErrorCode() + ")";
                    // The retry callback reads page when tapped: at 0 it reloads the full list,
                    // otherwise it re-requests the current page and appends.
                    G.showRetryDialog(getActivity(), errorMessage,false,new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if(page == 0) {
                                loadImages(true);
                            }else {
                                loadImages(false);
                            }
                        }
                    });
                }else if(error.getErrorDetail() != null && error.getErrorDetail().equals("connectionError")){
                    // A connection error gets the same retry rule with the string-resource
                    // message; any other error with code 0 ends with the indicators hidden and no
                    // dialog.
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet),false,new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if(page == 0) {
                                loadImages(true);
                            }else {
                                loadImages(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                loadMoreProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // A malformed body makes Gson throw, and a null parse result fails on
                    // getError; both go to the catch block.
                    ImagesResponse parse = G.getGson().fromJson(response, ImagesResponse.class);
                    boolean error = parse.getError();

                    // The recycler view is made visible again on success because the first-page
                    // error case below sets it invisible.
                    if (!error) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (showList) {
                            // For first fetch or refresh
                            showImages(parse.getImageUpload());
                        } else {
                            if (adapter != null) adapter.addUploads(parse.getImageUpload());
                        }
                        coordinatorLayout.setVisibility(View.VISIBLE);
                    }

                    // Only a first-page error switches to the empty state and hides the list; an
                    // error on a later page leaves the existing items shown.
                    if (error && page == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyListLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyListLayout.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    // Parse failures are logged, toasted and offered a retry dialog whose retry
                    // follows the same page == 0 rule.
                    Log.e(TAG, "error onResponse : " + e);
                    Toast.makeText(G.getContext(),"error onResponse " + e, Toast.LENGTH_SHORT).show();
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if(page == 0) {
                                loadImages(true);
                            }else {
                                loadImages(false);
                            }
                        }
                    });
                }

            }
        };
    }

    /**
     * Posts the current page's params; it does not start the refresh spinner itself, which the
     * pull gesture starts and the listener or showImages stops.
     */
    private void loadImages(boolean showList) {
        sendRequest("https://www.newsportal.example/app-api/images/readUserImages", buildParams(),
                createResponseListener(showList));
    }

    @SuppressLint("WrongConstant")
    private void showImages(List<ImageUpload> images) {
        // Each full load installs a new vertical layout manager, a new adapter holding this page's
        // images and a new load-more helper.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
        adapter = new ImageUploadAdapter(getActivity());
        adapter.addUploads(images);
        recyclerView.setAdapter(adapter);

        new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page goes up before loadImages builds its params, so the request asks for the
                // next page.
                page++;
                loadMoreProgressBar.setVisibility(View.VISIBLE);
                loadImages(false);

            }
        });

        // Stops the spinner in case a pull-to-refresh started this load.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * initViews runs first because setupRefresh attaches to the swipe layout it finds.
     */
    private void setupViews() {
        initViews();
        setupRefresh();
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page before loading makes the request ask for page 0 and the
                // showList=true response rebuild the list.
                page = 0;
                if (adapter != null) adapter.clearUploads();
                loadImages(true);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels in-flight requests tagged with TAG so their callbacks don't update views of the
        // removed layout.
        AndroidNetworking.cancel(TAG);
        page = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        page = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refreshEmpty) {
            // The empty-state icon shows the full progress bar, hides the empty view, clears the
            // adapter and restarts from page 0.
            progressBar.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            page = 0;
            if (adapter != null) adapter.clearUploads();
            loadImages(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fragment_list_manager_account,container, false);
        setupViews();
        // Calling finish does not return from this method, so the click listener is still set and
        // the first request is still sent for a logged-out user.
        if (!G.getUserHelper().isLoggedIn()) getActivity().finish();
        // The empty-view click listener is attached here rather than in setupViews, after the
        // views have been looked up.
        refreshEmptyView.setOnClickListener(this);
        loadImages(true);
        // Black backgrounds are applied when the user helper's mode flag is true.
        if(G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // page is reset here, in onDetach and in onDestroyView, so any new view starts at page 0.
        page = 0;

    }

}
