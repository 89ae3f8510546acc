package app.fragment;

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

import d.a.c.a;

import app.adapter.PostsAdapter;
import app.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.scroll.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the news of one category, page by page, with swipe-to-refresh, endless scroll and an
 * empty-list retry; the first load waits until the fragment is first shown.
 */
public class CategoryNewsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = CategoryNewsFragment.class.getSimpleName();
    /**
     * The same key, null, is used to store the page argument in newInstance and to read the "sort"
     * value in buildParams, so both calls must keep using this one key.
     */
    private static final String ARG_KEY = null;
    private RecyclerView recyclerView;
    /**
     * Zero-based page sent to the server; reset to 0 by refresh, retry and A0, raised by one for
     * each load-more.
     */
    private int page = 0;
    private SwipeRefreshLayout swipeRefresh;
    private boolean loaded = false;
    private PostsAdapter newsAdapter;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLayout;
    private AppCompatImageView emptyRefreshButton;
    private View rootView;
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
     * Every request carries TAG as its tag, so cancelling by TAG in A0 and y0 drops all of this
     * fragment's pending requests.
     */
    private void sendRequest(String url, Map<String, String> params, d.a.f.p callback) {
        a.m request = d.a.a.f(url);
        request.t(params);
        request.v(d.a.c.e_2.MEDIUM);
        request.w(TAG);
        request.u().s(callback);
    }

    /**
     * Reads the host activity's intent extras, so it must only run while the fragment is attached.
     */
    private Map<String, String> buildParams() {
        Map<String, String> p = new HashMap<>();
        p.put("Package", G.getAppContext().getPackageName());
        p.put("page", String.valueOf(page));
        Bundle bundle = m().getIntent().getExtras();
        if (bundle != null) {
            // With no extras the category id is sent as an empty string rather than left out.
            p.put("category_id", bundle.getString("category_id"));
        } else {
            p.put("category_id", "");
        }
        // The "sort" value is the page number given to newInstance, stored there as a string under
        // ARG_KEY.
        p.put("sort", r().getString(ARG_KEY));
        return p;
    }


    /**
     * The int argument is saved as text and sent later as the "sort" parameter, not as the start
     * page.
     */
    public static CategoryNewsFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, String.valueOf(page));
        CategoryNewsFragment fragment = new CategoryNewsFragment();
        fragment.B1(args);

        return fragment;
    }

    /**
     * newSearch true replaces the whole list with the response; false appends it to the current
     * adapter for load-more.
     */
    private d.a.f.p createResponseListener(boolean newSearch) {
        return new d.a.f.p() {
            @Override
            public void a(ANError anError) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                // A non-zero code is an HTTP error from the server and is shown with its number;
                // code 0 means no response came back.
                if (anError.b() != 0) {
                    G.showError(m(), "خطا در سرور(" + " خطا " + anError.b() + ")", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            swipeRefresh.setRefreshing(true);
                            loadNews();
                        }
                    });
                } else {
                    // A request cancelled by TAG ends here too; that case shows nothing, so
                    // leaving the screen does not raise an error.
                    if (anError.c() != null && anError.c().equals("connectionError")) {
                        G.showError(m(), U(R.string.error_conction_internet), true, new G.RetryCallback() {
                            @Override
                            public void onRetry() {
                                swipeRefresh.setRefreshing(true);
                                loadNews();
                            }
                        });
                    } else if (!anError.c().equals("requestCancelledError"))
                        G.showError(m(), "خطای غیر منتظره رخ داد", true, new G.RetryCallback() {
                            @Override
                            public void onRetry() {
                                swipeRefresh.setRefreshing(true);
                                loadNews();
                            }
                        });
                }
            }

            @Override
            public void b(String response) {
                progressBar.setVisibility(View.GONE);
                shimmerLayout.d();
                shimmerLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                try {
                    LikeResponse parserNews = G.getJsonParser().i(response, LikeResponse.class);
                    boolean error = parserNews.getErrorUpdate();
                    if (!error) {
                        Bundle extras = m().getIntent().getExtras();
                        // For load-more with no adapter yet, there is no list to add to, so the
                        // empty layout is shown instead.
                        if (newSearch) {
                            showNews(parserNews.getPosts());
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (newsAdapter != null) {
                                newsAdapter.addPosts((parserNews.getPosts()));
                                coordinatorLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                coordinatorLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // The empty layout only shows when the server flags an error on the first
                    // page; an error on a later page keeps the rows already loaded.
                    if (error && page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "error onResponse : " + ex);
                    Toast.makeText(G.getAppContext(), "Exception" + ex, Toast.LENGTH_SHORT).show();
                    G.showError(m(), U(R.string.error_conction_internet), true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadNews();
                        }
                    });
                }
                shimmerLayout.d();
                shimmerLayout.setVisibility(View.GONE);
            }
        };
    }

    private void loadNews() {
        sendRequest("https://www.news.example/app-api/post/readNewsInCategory", buildParams(), createResponseListener(true));
    }

    private void showNews(List<Posts> newses) {
        // One span makes the grid a single vertical column.
        RtlGridLayoutManager linearLayoutManager = new RtlGridLayoutManager(G.getContext(), 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        newsAdapter = new PostsAdapter(m(), "", "", "");
        newsAdapter.addPosts((newses));
        recyclerView.setAdapter(newsAdapter);

        /*endless load*/
        new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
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
                // The list is cleared and the page reset before the request, so the response
                // rebuilds it from page 0.
                page = 0;
                shimmerLayout.c();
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
    public void A0() {
        // Resetting loaded lets K1 fetch again if the fragment is shown after this.
        loaded = false;
        page = 0;
        d.a.a.a(TAG);
        super.A0();
    }

    @Override
    public void K1(boolean isVisible) {
        super.K1(isVisible);
        // The fetch runs once per visible, not-yet-loaded state; loaded is set only after loadNews
        // has been started in the posted runnable.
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
        rootView = inflater.inflate(R.layout.fragment_main_categories_news, container, false);
        initViews();
        shimmerLayout.c();
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerBanner.setVisibility(View.GONE);
        coordinatorLayout.setVisibility(View.GONE);
        // In night mode the background is solid black; otherwise it comes from a color resource.
        if (G.getSettings().isNightMode()) {
            recyclerView.setBackgroundColor(0xFF000000);
            frameLayout.setBackgroundColor(0xFF000000);

        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(m(), R.color.colorBackgrand));
            frameLayout.setBackgroundColor(ContextCompat.getColor(m(), R.color.colorBackgrand));
        }
        setupRefresh();
        emptyRefreshButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void y0() {
        d.a.a.a(TAG);
        super.y0();
    }

}
