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

import d.a.c.a;

import app.adapter.BazaarListAdapter;
import app.response.BazaarResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.scroll.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's bazaar posts. A broadcast carrying an edited post updates its row in
 * place.
 */
public class BazaarListFragment extends Fragment implements View.OnClickListener {

    private static final String tag = BazaarListFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private BazaarListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int page = 0;
    private ProgressBar progressBar, progressBarLoadMore;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLinearLayout;
    private AppCompatImageView refreshEmpty;
    private BroadcastReceiver receiver;
    private FrameLayout frameLayout;
    private List<LocationBaazar> locations;
    private List<CategoriesBazaar> categories;

    /**
     * These lists are local and thrown away, so the locations and categories fields stay null
     * until the first replace response.
     */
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
                    // Position defaults to 0 if the key is missing; the bundle keys must match
                    // what the sender puts, including "Titel".
                    int position = mReceivedBundle.getInt("Position");
                    String title = mReceivedBundle.getString("Titel");
                    String price = mReceivedBundle.getString("Price");
                    String category = mReceivedBundle.getString("Category");
                    String subCategory = mReceivedBundle.getString("SubCategory");
                    ArrayList<String> image = mReceivedBundle.getStringArrayList("Image");
                    // The adapter is dereferenced before the null check below, so a broadcast that
                    // arrives before the first list is built throws.
                    adapter.updateItem(position, title, category, subCategory, price, image);
                    if (adapter != null)
                        adapter.refresh();
                }
            }
        };

    }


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

    private void sendRequest(String url, Map<String, String> params, d.a.f.p callback) {
        a.m request = d.a.a.f(url);
        request.t(params);
        request.v(d.a.c.e_2.MEDIUM);
        request.w(tag);
        request.u().s(callback);
    }

    private Map<String, String> buildParams(boolean replace) {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getAppContext().getPackageName());
        params.put("page", String.valueOf(page));
        // start is sent only on the first page or on a replace, carrying the replace flag; for
        // example, page 2 appended sends no start key.
        if (replace || page == 0)
            params.put("start", String.valueOf(replace));
        params.put("user_id", G.getSession().getUserId());
        return params;
    }

    private d.a.f.p createResponseListener(final boolean replace) {
        return new d.a.f.p() {
            @Override
            public void a(ANError anError) {
                progressBar.setVisibility(View.GONE);
                progressBarLoadMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (anError.b() != 0) {
                    G.showError(m(), "خطا در سرور( خطا " + anError.b() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if (page == 0)
                                loadPosts(true);
                            else loadPosts(false);
                        }
                    });

                } else if (anError.c() != null && anError.c().equals("connectionError")) {
                    G.showError(m(), U(R.string.error_conction_internet), false, new G.RetryCallback() {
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
            public void b(String response) {
                progressBarLoadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    BazaarResponse parse = G.getJsonParser().fromJson(response, BazaarResponse.class);
                    boolean err = parse.isError();
                    if (!err) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (replace)
                        {
                            // Categories and locations are taken only from replace responses;
                            // appended pages leave them unchanged.
                            categories=parse.getCategories();
                            locations=parse.getLocations();
                            setupList(parse.getBazaars());
                        }
                        else {
                            if (adapter != null) {
                                adapter.addItems(parse.getBazaars());
                            }
                        }
                        coordinatorLayout.setVisibility(View.VISIBLE);
                    }
                    // The RecyclerView is hidden here so the empty view is not drawn over stale
                    // rows.
                    if (err && page == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyLinearLayout.setVisibility(View.VISIBLE);
                    } else emptyLinearLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.e(tag, "error onResponse : " + ex);
                    G.showError(m(), U(R.string.error_conction_internet), true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {

                            // This matches the other retry handlers: page 0 retries as a replace,
                            // any other page as an append.
                            loadPosts(page == 0);
                        }
                    });

                }

            }

        };
    }


    /**
     * Unlike MessageListFragment, this does not show the refresh spinner, although the callbacks
     * still clear it.
     */
    private void loadPosts(final boolean replace) {
        sendRequest("https://www.news-portal.example/app-api/bazaar/readUserPosts", buildParams(replace), createResponseListener(replace));
    }


    @SuppressLint("WrongConstant")
    private void setupList(List<Bazaar> data) {
        recyclerView.setLayoutManager(new LinearLayoutManager(m(), LinearLayoutManager.VERTICAL, false));
        adapter = new BazaarListAdapter(m());
        adapter.addItems(data);
        recyclerView.setAdapter(adapter);
        LoadMoreHelper mLoadMoreHelper = new LoadMoreHelper();

        mLoadMoreHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page counter is incremented before the request, so a retry after an error
                // reloads that same page.
                page++;
                progressBarLoadMore.setVisibility(View.VISIBLE);
                loadPosts(false);
            }
        });

        swipeRefreshLayout.setRefreshing(false);

    }

    private void initViews() {
        bindViews();
        setupRefresh();
    }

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
    public void A0() {
        super.A0();
        page = 0;
    }

    @Override
    public void B0() {
        super.B0();
        page = 0;
    }

    @Override
    public void O0() {
        super.O0();
        // The receiver is registered with the local broadcast manager for edit-complete events. It
        // relies on createReceiver having run in x0; unregistering happens in y0.
        c.o.a.a b = c.o.a.a.b(m());
        b.c(receiver, new IntentFilter("CyroFen.EditBazaarComplete"));
    }

    @Override
    public View x0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_manager_account, container, false);
        initViews();
        // finish() does not stop this method, so the views and the request below are still set up
        // for a logged-out session.
        if (!G.getSession().isLoggedIn()) {
            m().finish();
        }
        refreshEmpty.setOnClickListener(this);
        loadPosts(true);
        // The receiver is created after loadPosts has been queued but before O0 registers it.
        createReceiver();

        if (G.getSession().isDarkMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.d(u(), R.color.black));
            frameLayout.setBackgroundColor(ContextCompat.d(u(), R.color.black));
        }
        return rootView;
    }

    @Override
    public void y0() {
        // This cancels tagged requests and unregisters the receiver before the view goes away, so
        // neither touches released views.
        d.a.a.c(tag);
        c.o.a.a b = c.o.a.a.b(m());
        b.e(receiver);
        super.y0();
        page = 0;
    }

    @Override
    public void onClick(View v) {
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
