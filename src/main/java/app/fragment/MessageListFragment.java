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

import com.androidnetworking.error.ANError;

import d.a.c.a;

import app.adapter.CommentsAdapter;
import app.response.MessagesResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.scroll.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's messages. page is 0 for the first page and grows with each load-more; a
 * refresh, reset or lifecycle callback sets it back to 0.
 */
public class MessageListFragment extends Fragment implements View.OnClickListener {

    private static final String tag = MessageListFragment.class.getSimpleName();
    private CommentsAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the page number sent with the next request; it is read when the params are built,
     * not when the response arrives.
     */
    private int page = 0;
    private ProgressBar progressBar, progressBarLoadMore;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLinearLayout;
    private AppCompatImageView emptyImage;
    private FrameLayout frameLayout;

    public MessageListFragment() {
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBarLoadMore = (ProgressBar) rootView.findViewById(R.id.progressBarLoadMore);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        emptyLinearLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        emptyImage = rootView.findViewById(R.id.refreshEmpty);
        frameLayout = rootView.findViewById(R.id.frameLayout);
    }

    private void sendRequest(String url, Map<String, String> params, d.a.f.p callback) {
        a.m request = d.a.a.f(url);
        request.t(params);
        request.v(d.a.c.e_2.MEDIUM);
        request.w(tag);
        request.u().s(callback);
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getAppContext().getPackageName());
        params.put("user_id", G.getSession().getUserId());
        params.put("page", String.valueOf(page));
        return params;
    }

    /**
     * When replace is true the response rebuilds the adapter, otherwise it appends to the existing
     * one. The retry handlers choose between the two from the current page value.
     */
    private d.a.f.p createResponseListener(final boolean replace) {
        return new d.a.f.p() {
            @Override
            public void a(ANError anError) {
                progressBar.setVisibility(View.GONE);
                progressBarLoadMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A nonzero code means the server answered with an HTTP error. A zero code with
                // "connectionError" means no response came back; any other failure only hides the
                // spinners, with no message.
                if (anError.b() != 0) {
                    G.showError(m(), "خطا در سرور( خطا " + anError.b() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if (page == 0)
                                loadMessages(true);
                            else
                                loadMessages(false);
                        }
                    });

                } else if (anError.c() != null && anError.c().equals("connectionError")) {
                    G.showError(m(), U(R.string.error_conction_internet), false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if (page == 0)
                                loadMessages(true);
                            else
                                loadMessages(false);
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
                    MessagesResponse parse = G.getJsonParser().fromJson(response, MessagesResponse.class);
                    boolean err = parse.isError();
                    if (!err) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (replace) {
                            setupList(parse.getPeopleTalks());
                        } else if (adapter != null) adapter.addItems(parse.getPeopleTalks());
                        coordinatorLayout.setVisibility(View.VISIBLE);

                    }
                    // An error flag on the first page is shown as an empty list; on later pages it
                    // just hides the empty view.
                    if (err && page == 0) {
                        emptyLinearLayout.setVisibility(View.VISIBLE);
                    } else emptyLinearLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e(tag, "error onResponse : " + e);
                    Toast.makeText(G.getAppContext(), "error onResponse " + e, Toast.LENGTH_SHORT).show();
                    // A parse failure is reported with the connection message too, but with the
                    // third flag true unlike the network cases.
                    G.showError(m(), U(R.string.error_conction_internet), true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if (page == 0)
                                loadMessages(true);
                            else
                                loadMessages(false);
                        }
                    });
                }
            }

        };
    }

    /**
     * This shows the refresh spinner for every load; the response callbacks always clear it.
     */
    private void loadMessages(final boolean replace) {
        swipeRefreshLayout.setRefreshing(true);
        sendRequest("https://www.news-portal.example/app-api/messages/readUserMessages", buildParams(), createResponseListener(replace));

    }


    @SuppressLint("WrongConstant")
    private void setupList(List<PeopleTalk> data) {
        // Each replace builds a new adapter and a new LoadMoreHelper on the same RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(m(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommentsAdapter(m());
        adapter.addItems(data);
        recyclerView.setAdapter(adapter);
        LoadMoreHelper mLoadMoreHelper = new LoadMoreHelper();
        mLoadMoreHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page counter is bumped before the request, so a failed load-more is retried
                // through the error callback at the same page.
                page++;
                progressBarLoadMore.setVisibility(View.VISIBLE);
                sendRequest("https://www.news-portal.example/app-api/messages/readUserMessages", buildParams(), createResponseListener(false));
            }
        });
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setupRefresh() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page must be reset before loadMessages, because buildParams reads it when
                // the request is built.
                page = 0;
                if (adapter != null)
                    adapter.clearItems();
                loadMessages(true);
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
    public View x0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_manager_account, container, false);
        bindViews();
        loadMessages(true);
        emptyImage.setOnClickListener(this);
        setupRefresh();
        if (G.getSession().isDarkMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.d(u(), R.color.black));
            frameLayout.setBackgroundColor(ContextCompat.d(u(), R.color.black));
        }

        return rootView;
    }

    @Override
    public void y0() {
        // This cancels pending requests carrying this fragment's tag so their callbacks do not
        // touch views that are gone.
        d.a.a.a(tag);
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
            loadMessages(true);
        }
    }
}
