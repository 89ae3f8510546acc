/*
 * Shows a paged list of media and gallery posts. setUserVisibleHint posts the first load the first
 * time the page becomes visible. Each request POSTs the package name, the page number, a fixed
 * type and sometimes a start flag to the posts endpoint. The listener made for each request parses
 * the JSON and, depending on that flag, either builds a new adapter through showPosts or appends
 * to the existing one. Scrolling to the end raises currentPage and fetches the next page, while
 * pull-to-refresh resets to page 0 behind a shimmer.
 */
package app.bazaar.list;

import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;

import com.androidnetworking.interfaces.StringRequestListener;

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

public class MediaFragment extends Fragment {
    private static final String TAG = MediaFragment.class.getSimpleName();
    /**
     * The page number sent with every request; it is 0 after a refresh or a new view and goes up
     * by one on each load-more.
     */
    private int currentPage = 0;
    private boolean dataLoaded = false;
    private RecyclerView recyclerView;
    /**
     * Null until a response reaches showPosts; whether it exists decides if a non-start response
     * appends posts or builds the list.
     */
    private PostsAdapter postsAdapter;
    private ProgressBar loadMoreProgress;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout frameLayout;

    public MediaFragment() {
    }

    private void bindViews() {
        frameLayout = rootView.findViewById(R.id.frame_layout);
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4,
                R.color.deep_orange_A200
        );
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadMoreProgress = rootView.findViewById(R.id.progress_bar_load_more);
        shimmerLayout = rootView.findViewById(R.id.shimmer);
    }

    private void sendRequest(String url, Map<String, String> params, StringRequestListener listener) {
        // Requests carry TAG so onDestroyView can cancel them all; the low priority lets other requests go
        // first.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.LOW);
        request.setTag(TAG);
        request.build()
                .getAsString(listener);
    }

    /**
     * Example: the first load (start true, page 0) sends page=0 and start=true; the first
     * load-more (page 1) sends page=1 with no start field; a retry at page 0 sends start=false.
     */
    private Map<String, String> buildRequestParams(boolean start) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("page", String.valueOf(currentPage));
        if (start || currentPage == 0) {
            params.put("start", String.valueOf(start));
        }
        params.put("type", "media_and_gallery");
        return params;
    }

    /**
     * The start flag is captured for each request, so every response is handled as the kind of
     * load that sent it.
     */
    private StringRequestListener createResponseListener(final boolean start) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                swipeRefreshLayout.setRefreshing(false);
                loadMoreProgress.setVisibility(View.GONE);
                // Both retry paths call loadPosts(false), which re-requests currentPage; after a
                // failed load-more that is the page just incremented, so the same page is
                // requested again.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(getActivity(), "خطا در سرور( خطا " + anError.getErrorCode() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadPosts(false);
                        }
                    });

                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(getActivity(), "خطا در اتصال اینترنت", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadPosts(false);
                        }
                    });
                } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    G.showInfoDialog(getActivity(), "خطای غیر منتظره رخ داد");
                }
            }

            @Override
            public void onResponse(String response) {
                // The placeholder and progress views are switched off before parsing, so they are
                // cleared even when the body reports an error or fails to parse.
                swipeRefreshLayout.setRefreshing(false);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
                try {
                    LikeResponse likeResponse = G.getGson()
                            .fromJson(response, LikeResponse.class);
                    if (!likeResponse.getError()) {
                        // start marks a first load or refresh and replaces the list; otherwise the
                        // page is appended, or, if no adapter exists yet, a page-0 response builds
                        // it; a non-start response with no adapter at a later page is dropped.
                        if (start) {
                            showPosts(likeResponse.getNews(), likeResponse.getKeyword(), likeResponse.getBaseUrlPostImage(), likeResponse.getBaseUrlGalleryImage());
                        } else if (!start && postsAdapter != null) {
                            postsAdapter.addPosts(likeResponse.getNews());
                        } else if (!start && currentPage == 0) {
                            showPosts(likeResponse.getNews(), likeResponse.getKeyword(), likeResponse.getBaseUrlPostImage(), likeResponse.getBaseUrlGalleryImage());
                        }
                    }
                } catch (Exception e) {
                    G.showRetryDialog(getActivity(), "خطا در اتصال اینترنت", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadPosts(false);
                        }
                    });
                }
            }
        };
    }

    /**
     * Used for the first load and by the retry dialogs; the spinner stays until one of the two
     * callbacks clears it.
     */
    private void loadPosts(boolean start) {
        swipeRefreshLayout.setRefreshing(true);
        sendRequest("https://www.news-portal.example/app-api/post/readPosts", buildRequestParams(start), createResponseListener(start));
    }

    private void showPosts(List<Posts> posts, String keyword, String baseUrlPostImage, String baseUrlGalleryImage) {
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter takes the keyword and image base URLs from this response, so those values
        // change only when the list is rebuilt.
        postsAdapter = new PostsAdapter(getActivity(), keyword, baseUrlPostImage, baseUrlGalleryImage);
        postsAdapter.addPosts(posts);
        recyclerView.setAdapter(postsAdapter);
        // requests the next page when the list is scrolled to its end
        new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the params are built, so the request asks for the next
                // page; for example, with page 0 shown, this sends page=1.
                currentPage += 1;
                loadMoreProgress.setVisibility(View.VISIBLE);
                sendRequest("https://www.news-portal.example/app-api/post/readPosts", buildRequestParams(false), createResponseListener(false));
            }
        });
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 before the params are built makes the refresh send page=0 with
                // start=true.
                currentPage = 0;
                loadMoreProgress.setVisibility(View.GONE);
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                if (postsAdapter != null) {
                    postsAdapter.clearPosts();
                    // The list is hidden only when an adapter exists; onResponse makes it visible
                    // again.
                    recyclerView.setVisibility(View.INVISIBLE);
                }
                sendRequest("https://www.news-portal.example/app-api/post/readPosts", buildRequestParams(true), createResponseListener(true));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Both resets make a recreated view load page 0 again when it next becomes visible.
        dataLoaded = false;
        currentPage = 0;
        AndroidNetworking.forceCancel(TAG);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load the first page once, the first time the page becomes visible
        if (isVisibleToUser && !dataLoaded) {
            // Posting defers the load until the view has been created, as setUserVisibleHint may run first.
            G.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadPosts(true);
                    dataLoaded = true;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_media, container, false);
        bindViews();
        setupRefresh();

        if (G.getUserHelper().getMode()) {
            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
        } else {

            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
        }
        // The shimmer runs from creation until the first response stops it; the app bar stays
        // hidden on this screen.
        shimmerLayout.startShimmer();
        coordinatorLayout.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.GONE);
        return rootView;
    }
}
