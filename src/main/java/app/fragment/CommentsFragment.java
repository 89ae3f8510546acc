/*
 * Shows a paged list of comments fetched by POST, with pull-to-refresh, a load-more footer and an
 * empty-state view whose icon retries the first page. onCreateView inflates the layout, wires the
 * views through setupViews and starts the first load with loadComments(true). The response
 * listener either builds a fresh adapter via showComments or appends to the existing one. The
 * shared field page drives every request: refresh and the empty-view tap reset it to 0, each
 * load-more step increments it before sending, and lifecycle teardown resets it. Requests carry
 * TAG so onDestroyView can cancel any still in flight.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.CommentsAdapter2;
import app.network.response.CommentsResponse;
import app.ui.util.ExceptionHelper;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.Comments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout that every view lookup in initViews goes through, so it must be set before
     * setupViews runs.
     */
    private View rootView;

    private static final String TAG = CommentsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private CommentsAdapter2 adapter;
    /**
     * Zero-based page index sent as the "page" body parameter; the retry callbacks use page == 0
     * to choose between rebuilding the list and appending to it.
     */
    private int page = 0;
    private ProgressBar progressBar, loadMoreProgressBar;
    private LinearLayout emptyListLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FrameLayout frameLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppCompatImageView refreshEmptyView;

    /**
     * Looks up every view once and applies the three-color refresh spinner scheme; this must run
     * before any listener or request touches these fields.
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
     * Builds a POST with the map as form body parameters at medium priority, tagged with TAG so
     * AndroidNetworking.cancel(TAG) can drop it; the listener receives the raw response string.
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
     * Collects the package name, the current page as a string, and user_id only when the user
     * helper returns one; page is read at call time, so any page change must happen before this is
     * called.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        if(G.getUserHelper().getUserId() != null) {
            params.put("user_id", G.getUserHelper().getUserId());
        }
        params.put("page", String.valueOf(page));
        return params;
    }

    /**
     * Parameters for load-more. Like buildParams, user_id is left out when there is none.
     */
    private Map<String, String> buildPageParams() {

        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        if(G.getUserHelper().getUserId() != null) {
            params.put("user_id", G.getUserHelper().getUserId());
        }
        params.put("page", String.valueOf(page));
        return params;
    }

    /**
     * The showList flag is fixed when the listener is created: true replaces the list with a new
     * adapter, false appends to the current one.
     */
    private StringRequestListener createResponseListener(boolean showList) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                // Every failure path first hides both progress bars and stops the refresh spinner,
                // so no indicator stays stuck on screen.
                progressBar.setVisibility(View.GONE);
                loadMoreProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                // Only two errors show a retry message, a non-zero server code and a
                // "connectionError". Any other failure hides the progress indicators, shows
                // nothing and steps a load-more page back so it is asked for again.
                if (error.getErrorCode() != 0) { // the server answered with an error code
                    final String errorMessage = "خطا در سرور" + "( خطا " + error.getErrorCode() + ")";
                    // Retry reads page at tap time: at 0 it reloads the whole list, otherwise it
                    // re-requests the current page and appends, e.g. after a failed load-more of
                    // page 2 a retry asks for page 2 again.
                    G.showRetryDialog(getActivity(), errorMessage,false,new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if(page == 0) {
                                loadComments(true);
                            }else {
                                loadComments(false);
                            }
                        }
                    });
                }else if(error.getErrorDetail() != null && error.getErrorDetail().equals("connectionError")){
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet),false,new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if(page == 0) {
                                loadComments(true);
                            }else {
                                loadComments(false);
                            }
                        }
                    });
                } else if (!showList && page > 0) {
                    // Example: load-more raised page from 1 to 2 and then failed; stepping back to
                    // 1 means the next load-more increments to 2 and requests that page again.
                    page--;
                }
            }

            @Override
            public void onResponse(String response) {
                loadMoreProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // Parses the body with the shared Gson into CommentsResponse; a malformed
                    // body, or a null result on the next line, throws and lands in the catch
                    // below.
                    CommentsResponse parserNews = G.getGson().fromJson(response, CommentsResponse.class);
                    boolean parserNewsError = parserNews.getErrorComments();
                    // On success showList picks between replacing and appending; the adapter null
                    // check covers an append arriving before any list was built.
                    if (!parserNewsError) {
                        if (showList) {
                            showComments(parserNews.getComments());
                        } else {
                            if (adapter != null)
                                adapter.addComments(parserNews.getComments());

                        }
                        coordinatorLayout.setVisibility(View.VISIBLE);
                    }

                    // The empty view appears only when the server reports an error for the first
                    // page; an error on a later page leaves the items already shown in place.
                    if (parserNewsError && page == 0) {
                        emptyListLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyListLayout.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    // Parse or UI failures are logged and shown as a toast; no retry is offered on
                    // this path.
                    Log.e(TAG, "error onResponse : " + e);
                    ExceptionHelper.showToast(getActivity(), "Exception" + e);
                }

            }
        };
    }

    /**
     * Shows the refresh spinner, then posts with the current page's params; either listener
     * callback clears the spinner.
     */
    private void loadComments(boolean showList) {
        swipeRefreshLayout.setRefreshing(true);
        sendRequest("https://www.newsportal.example/app-api/comment/readComments",
                buildParams(), createResponseListener(showList));
    }

    /**
     * Builds a fresh single-column RTL grid, a new adapter filled with this page's comments, and
     * attaches a new load-more helper; it runs for each first-page response, so every refresh
     * replaces adapter and layout manager.
     */
    private void showComments(List<Comments> comments) {

        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentsAdapter2(getActivity());
        adapter.addComments(comments);
        recyclerView.setAdapter(adapter);
        new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the params are built, so the request asks for the
                // next page; onError steps it back when the failure shows no dialog.
                page++;
                loadMoreProgressBar.setVisibility(View.VISIBLE);
                sendRequest("https://www.newsportal.example/app-api/comment/readComments",
                        buildPageParams(), createResponseListener(false));
            }
        });
    }

    /**
     * initViews must come first because the click and refresh listeners attach to views it looks
     * up.
     */
    private void setupViews() {
        initViews();
        refreshEmptyView.setOnClickListener(this);
        setupRefresh();
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                if (adapter != null) adapter.resetComments();
                // page is reset before loadComments so buildParams sends page 0 and the
                // showList=true response rebuilds the list.
                page = 0;
                loadComments(true);
            }
        });

    }


    @Override
    public void onDestroyView() {
        // Cancels every request tagged with TAG before the view goes away, so no callback tries to
        // update views of the removed layout.
        AndroidNetworking.cancel(TAG);
        super.onDestroyView();
        // page is also reset in onDetach and onDestroy, so a recreated view always starts from the
        // first page.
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
            // Tapping the empty-state icon shows the full progress bar, hides the empty view,
            // clears the adapter and reloads from page 0.
            progressBar.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            page = 0;
            if (adapter != null) adapter.clearComments();
            loadComments(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fragment_list_manager_account,container, false);
        setupViews();
        // The first request goes out right after the views are wired; its callbacks rely on the
        // fields set by setupViews.
        loadComments(true);
        // When the user helper's mode flag is true, the coordinator and frame backgrounds are
        // painted black.
        if(G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        page = 0;

    }


}
