/*
 * Shows a paged list of news posts for one category in a RecyclerView. The first load starts when
 * the fragment first becomes visible. Each request sends the current page, a category id taken
 * from the hosting activity's intent extras, and a sort value from the fragment arguments. Gson
 * parses each response into LikeResponse. A first-page response builds a new PostsAdapter and
 * attaches LoadMoreHelper, whose callback raises page and appends later pages. Refresh and the
 * empty-list button reset page to 0 and clear the adapter, while failures offer retry dialogs that
 * resend with the same newSearch flag.
 */
package app.fragment;

import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import com.facebook.shimmer.ShimmerFrameLayout;


import app.adapter.PostsAdapter;
import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the empty-list refresh button; all other handlers are
 * anonymous listeners.
 */
public class CategoryNewsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = CategoryNewsFragment.class.getSimpleName();
    private static final String ARG_KEY = null;
    private RecyclerView recyclerView;
    /**
     * Zero-based page sent to the server; reset to 0 by refresh, retry and onDestroyView, raised by one for
     * each load-more.
     */
    private int page = 0;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Becomes true after the first load is posted from setUserVisibleHint.
     */
    private boolean loaded = false;
    /**
     * Stays null until the first successful newSearch response reaches showNews; load-more
     * responses append to it.
     */
    private PostsAdapter newsAdapter;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLayout;
    private AppCompatImageView emptyRefreshButton;
    private View rootView;
    /**
     * Shimmer placeholder shown from onCreateView and on refresh; it is hidden on every response.
     */
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout shimmerBanner;
    private FrameLayout frameLayout;

    private void initViews() {
        frameLayout = rootView.findViewById(R.id.FrameLayout);
        recyclerView = rootView.findViewById(R.id.recyclerViewShowAllNews);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayoutShowAllNews);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        progressBar = rootView.findViewById(R.id.progressShowMore);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayoutShowAllNews);
        emptyLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        emptyRefreshButton = rootView.findViewById(R.id.refreshEmpty);
        shimmerLayout = rootView.findViewById(R.id.shimmer);
        shimmerBanner = rootView.findViewById(R.id.shimmer_banner);
    }

    /**
     * Every request carries TAG as its tag, so cancelling by TAG in onDestroyView and onDestroy drops all of this
     * fragment's pending requests.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener callback) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build().getAsString(callback);
    }

    /**
     * Reads page at call time, so callers must adjust page before building. category_id is an
     * empty string when the activity has no extras, and "sort" comes from the arguments set in
     * newInstance.
     */
    private Map<String, String> buildParams() {
        Map<String, String> p = new HashMap<>();
        p.put("Package", G.getContext().getPackageName());
        p.put("page", String.valueOf(page));
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            p.put("category_id", bundle.getString("category_id"));
        } else {
            p.put("category_id", "");
        }
        p.put("sort", getArguments().getString(ARG_KEY));
        return p;
    }


    /**
     * The int is stored as a string and later sent as "sort", not as the page: newInstance(2)
     * sends sort "2", while page still starts at 0.
     */
    public static CategoryNewsFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, String.valueOf(page));
        CategoryNewsFragment fragment = new CategoryNewsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * newSearch true replaces the list through showNews; false appends to the existing adapter.
     */
    private StringRequestListener createResponseListener(boolean newSearch) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                // A non-zero error code comes with a server response and is shown in the dialog.
                // Code 0 means no response arrived, so the error detail decides the message.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(getActivity(), "خطا در سرور(" + " خطا " + anError.getErrorCode() + ")", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            swipeRefresh.setRefreshing(true);
                            // The retry rebuilds params from the current page, so a failed
                            // load-more asks for the same page again.
                            sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(newSearch));
                        }
                    });
                } else {
                    if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                        G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), true, new G.RetryCallback() {
                            @Override
                            public void onRetry() {
                                swipeRefresh.setRefreshing(true);
                                sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(newSearch));
                            }
                        });
                    } else if (!anError.getErrorDetail().equals("requestCancelledError"))
                        G.showRetryDialog(getActivity(), "خطای غیر منتظره رخ داد", true, new G.RetryCallback() {
                            @Override
                            public void onRetry() {
                                swipeRefresh.setRefreshing(true);
                                sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(newSearch));
                            }
                        });
                }
            }

            @Override
            public void onResponse(String response) {
                // Indicators are stopped before parsing, so they stop even when parsing throws.
                progressBar.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                try {
                    LikeResponse parserNews = G.getGson().fromJson(response, LikeResponse.class);
                    // The server's error flag; when it is false the posts are shown or appended.
                    boolean error = parserNews.getErrorNews();
                    if (!error) {
                        Bundle extras = getActivity().getIntent().getExtras();
                        if (newSearch) {
                            showNews(parserNews.getNews());
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A load-more response that arrives with no adapter shows the empty
                            // layout and hides the list.
                            if (newsAdapter != null) {
                                newsAdapter.addPosts((parserNews.getNews()));
                                coordinatorLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                coordinatorLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // The empty layout appears only when page 0 reports an error. An error on a
                    // later page, as at the end of the list, keeps the loaded posts and hides it;
                    // for example, page 3 with error true leaves the list visible.
                    if (error && page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error onResponse : " + ex);
                    Toast.makeText(G.getContext(), "Exception" + ex, Toast.LENGTH_SHORT).show();
                    // Retrying after a parse failure calls loadNews, which requests the current
                    // page as a new search.
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadNews();
                        }
                    });
                }
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        };
    }

    private void loadNews() {
        sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(true));
    }

    /**
     * Uses a one-column right-to-left grid. Each call creates a new adapter, so earlier posts are
     * replaced, and attaches a new LoadMoreHelper.
     */
    private void showNews(List<Posts> newses) {
        RtlGridLayoutManager linearLayoutManager = new RtlGridLayoutManager(G.getContext(), 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        newsAdapter = new PostsAdapter(getActivity(), "", "", "");
        newsAdapter.addPosts((newses));
        recyclerView.setAdapter(newsAdapter);

        /*endless load*/
        new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before buildParams runs, so the request asks for the next
                // page: after the first load, page goes from 0 to 1.
                page += 1;
                progressBar.setVisibility(View.VISIBLE);
                sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(false));
            }
        });
        /*End endless load*/

    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh restarts from the first page with the shimmer shown and the
                // list hidden until the response arrives.
                page = 0;
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerBanner.setVisibility(View.GONE);
                coordinatorLayout.setVisibility(View.GONE);
                if (newsAdapter != null) {
                    newsAdapter.clearPosts();
                }
                sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(true));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Resetting loaded lets setUserVisibleHint fetch again if the fragment is shown after this.
        loaded = false;
        // Page is reset together with loaded, so the next load after the view is recreated starts
        // from the first page.
        page = 0;
        AndroidNetworking.cancel(TAG);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible && !loaded) {
            G.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadNews();
                    loaded = true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Resets to the first page and clears old posts before loading, just like a
        // pull-to-refresh but without the shimmer.
        if (v.getId() == R.id.refreshEmpty) {
            emptyLayout.setVisibility(View.GONE);
            page = 0;
            if (newsAdapter != null) {
                newsAdapter.clearPosts();
            }
            loadNews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the shimmer and hides the list until the first response; no load starts here,
        // since loading waits for setUserVisibleHint.
        rootView = inflater.inflate(R.layout.fragment_main_categories_news, container, false);
        initViews();
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerBanner.setVisibility(View.GONE);
        coordinatorLayout.setVisibility(View.GONE);
        if (G.getUserHelper().getMode()) {
            recyclerView.setBackgroundColor(0xFF000000);
            frameLayout.setBackgroundColor(0xFF000000);

        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgrand));
            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgrand));
        }
        setupRefresh();
        emptyRefreshButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels again here as well, so requests sent after onDestroyView are also dropped.
        AndroidNetworking.cancel(TAG);
        super.onDestroy();
    }

}
