/*
 * Shows the signed-in user's bazaar posts in a paged list that supports pull-to-refresh.
 * onCreateView binds the views and checks the login. It then sends the first request with replace
 * set and creates the edit receiver that onResume registers. Each request posts the package name,
 * user id and zero-based page, and the response listener either rebuilds the list (replace) or
 * appends to it (load more). The page field is shared by every path: load more raises it before
 * sending, while refresh, the empty-view button and the lifecycle callbacks set it back to 0, and
 * the retry dialogs read it to choose between replacing and appending.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;


import app.adapter.BazaarListAdapter;
import app.network.response.BazaarResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.androidnetworking.common.ANRequest;
public class BazaarListFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the networking request tag, so onDestroy can cancel every
     * request this fragment sent.
     */
    private static final String tag = BazaarListFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private BazaarListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index sent with every request. The retry callbacks also read it, so it
     * already holds the failed page number when a request fails.
     */
    private int page = 0;
    private ProgressBar progressBar, progressBarLoadMore;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLinearLayout;
    private AppCompatImageView refreshEmpty;
    private BroadcastReceiver receiver;
    private FrameLayout frameLayout;
    /**
     * Set only by a successful replacing response; an appended page leaves both lists as they
     * were.
     */
    private List<LocationBaazar> locations;
    private List<CategoriesBazaar> categories;

    public BazaarListFragment() {
        List<LocationBaazar> locationBaazars = new ArrayList<>();
        List<CategoriesBazaar> categoriesBazaars = new ArrayList<>();
    }

    // Applies an edited post, sent by local broadcast, to the list
    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle mReceivedBundle = intent.getExtras();
                if (mReceivedBundle != null) {
                    // Bundle.getInt returns 0 when "Position" is absent, so such a broadcast
                    // updates the first item.
                    int position = mReceivedBundle.getInt("Position");
                    String title = mReceivedBundle.getString("Titel");
                    String price = mReceivedBundle.getString("Price");
                    String category = mReceivedBundle.getString("Category");
                    String subCategory = mReceivedBundle.getString("SubCategory");
                    ArrayList<String> image = mReceivedBundle.getStringArrayList("Image");
                    // The adapter is null until the first list is built, so a broadcast that
                    // arrives before then is skipped.
                    if (adapter != null) {
                        adapter.updateItem(position, title, category, subCategory, price, image);
                        adapter.refresh();
                    }
                }
            }
        };

    }


    /**
     * Must run before any request or listener is set up, because the response listener,
     * setupRefresh and onClick use these fields directly.
     */
    private void bindViews() {
        refreshEmpty = rootView.findViewById(R.id.refreshEmpty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBarLoadMore = (ProgressBar) rootView.findViewById(R.id.progressBarLoadMore);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        emptyLinearLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        frameLayout = rootView.findViewById(R.id.frameLayout);

    }

    /**
     * Sends the map as form body parameters of a POST at medium priority, and hands the body to
     * the callback as a string. The tag lets onDestroy cancel it.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener callback) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(tag);
        request.build().getAsString(callback);
    }

    /**
     * Example: replace=true gives start="true"; replace=false with page 0 gives start="false";
     * replace=false with page 2 sends no "start" key, only page "2".
     */
    private Map<String, String> buildParams(boolean replace) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("page", String.valueOf(page));
        if (replace || page == 0)
            params.put("start", String.valueOf(replace));
        params.put("user_id", G.getUserHelper().getUserId());
        return params;
    }

    /**
     * The replace flag is fixed when the listener is created, not when the response arrives, so
     * each request keeps its own mode.
     */
    private StringRequestListener createResponseListener(final boolean replace) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                progressBar.setVisibility(View.GONE);
                progressBarLoadMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A non-zero error code is the HTTP status the server answered with, and it is
                // shown in the message. A code of 0 with detail "connectionError" means no
                // connection. Any other failure only hides the progress indicators and shows no
                // dialog.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(getActivity(), "خطا در سرور( خطا " + anError.getErrorCode() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            // Load more raises page before sending, so a failed request for page 3
                            // leaves page at 3, and the retry asks for page 3 again and appends. A
                            // failure while page is 0 reloads with replace.
                            if (page == 0)
                                loadPosts(true);
                            else loadPosts(false);
                        }
                    });

                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if (page == 0)
                                loadPosts(true);
                            else loadPosts(false);
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                progressBarLoadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // Input that Gson cannot parse throws, and empty input parses to null so
                    // getError throws; both cases end in the catch block below.
                    BazaarResponse parse = G.getGson().fromJson(response, BazaarResponse.class);
                    boolean err = parse.getError();
                    if (!err) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // A replacing response stores the categories and locations and builds a
                        // new list from the first page of posts.
                        if (replace)
                        {
                            categories=parse.getCategories();
                            locations=parse.getLocations();
                            setupList(parse.getPosts());
                        }
                        else {
                            // An append that arrives while no adapter exists, for example after a
                            // failed first load, is dropped.
                            if (adapter != null) {
                                adapter.addItems(parse.getPosts());
                            }
                        }
                        coordinatorLayout.setVisibility(View.VISIBLE);
                    }
                    // The empty view appears only for an error on page 0. An error while paging,
                    // say on page 2, leaves the current items on screen and hides the empty view.
                    if (err && page == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyLinearLayout.setVisibility(View.VISIBLE);
                    } else emptyLinearLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.e(tag, "error onResponse : " + ex);
                    // Parsing failures get a retry dialog that replaces the list when page is 0
                    // and appends otherwise.
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {

                            loadPosts(page == 0);
                        }
                    });

                }

            }

        };
    }


    /**
     * Shows no progress indicator itself; callers such as onClick and load more show their own
     * before calling it.
     */
    private void loadPosts(final boolean replace) {
        sendRequest("https://www.news-portal.example/app-api/bazaar/readUserPosts", buildParams(replace), createResponseListener(replace));
    }


    /**
     * Builds a fresh adapter from the first page and attaches load more to the list. Each
     * replacing response runs it again, so the previous adapter and its items are discarded. The
     * load-more callback raises page before requesting, so the first scroll to the end asks for
     * page 1.
     */
    @SuppressLint("WrongConstant")
    private void setupList(List<Bazaar> data) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new BazaarListAdapter(getActivity());
        adapter.addItems(data);
        recyclerView.setAdapter(adapter);
        LoadMoreHelper mLoadMoreHelper = new LoadMoreHelper();

        mLoadMoreHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                progressBarLoadMore.setVisibility(View.VISIBLE);
                loadPosts(false);
            }
        });

        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * bindViews must come first, because setupRefresh sets its listener on swipeRefreshLayout.
     */
    private void initViews() {
        bindViews();
        setupRefresh();
    }

    /**
     * Pull-to-refresh resets page to 0 and empties the current adapter at once, then requests with
     * replace so the response builds a new list.
     */
    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                if (adapter != null)
                    adapter.clearItems();
                loadPosts(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // This matches the registration in onResume. Resetting page after the view is gone makes a
        // recreated view start again from page 0.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
        page = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // page is reset here too, so a fragment instance that is attached again starts from the
        // first page.
        page = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered with the local broadcast manager for edit-complete events. It
        // relies on createReceiver having run in onCreateView; an earlier registration is removed first,
        // and unregistering happens in onDestroyView and onDestroy.
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(getActivity());
        b.unregisterReceiver(receiver);
        b.registerReceiver(receiver, new IntentFilter("CyroFen.EditBazaarComplete"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_manager_account, container, false);
        initViews();
        // The method returns after finish(), so the request below is not sent for a logged-out
        // session.
        if (!G.getUserHelper().isLoggedIn()) {
            getActivity().finish();
            return rootView;
        }
        refreshEmpty.setOnClickListener(this);
        loadPosts(true);
        // The receiver is created after loadPosts has been queued but before onResume registers it.
        createReceiver();

        // When getMode() returns true, both background views are painted black.
        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the requests that carry this fragment's tag before the fragment goes away.
        AndroidNetworking.forceCancel(tag);
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(getActivity());
        b.unregisterReceiver(receiver);
        super.onDestroy();
        page = 0;
    }

    @Override
    public void onClick(View v) {
        // Only the empty view's refresh image is handled; the listener is set only for logged-in
        // users. It shows the main progress bar and restarts from page 0 with replace.
        if (v.getId() == R.id.refreshEmpty) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLinearLayout.setVisibility(View.GONE);
            page = 0;
            if (adapter != null)
                adapter.clearItems();
            loadPosts(true);
        }
    }
}
