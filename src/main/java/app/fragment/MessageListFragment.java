/*
 * Shows the user's messages in a paged list that supports pull-to-refresh. It has no login check
 * and no broadcast receiver. onCreateView binds the views and starts the first request with
 * replace set, and the response listener either builds a new CommentsAdapter or appends to the
 * existing one. The page field is shared: load more raises it before sending, refresh and the
 * empty-view image reset it to 0, and the retry dialogs read it to decide between replacing and
 * appending.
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

import app.adapter.CommentsAdapter;
import app.network.response.MessagesResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListFragment extends Fragment implements View.OnClickListener {

    private static final String tag = MessageListFragment.class.getSimpleName();
    private CommentsAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page index sent with every request. Load more raises it before sending, so after
     * a failure it still holds the page that failed.
     */
    private int page = 0;
    private ProgressBar progressBar, progressBarLoadMore;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLinearLayout;
    private AppCompatImageView emptyImage;
    private FrameLayout frameLayout;

    public MessageListFragment() {
    }

    /**
     * Must run before loadMessages, which calls setRefreshing on swipeRefreshLayout.
     */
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

    /**
     * Posts the map as form body parameters at medium priority and returns the body as a string.
     * The tag lets onDestroy cancel pending requests.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener callback) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(tag);
        request.build().getAsString(callback);
    }

    /**
     * Only the "page" value tells requests apart here; for example, the third page sends page "2".
     * No start flag is sent.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("user_id", G.getUserHelper().getUserId());
        params.put("page", String.valueOf(page));
        return params;
    }

    /**
     * The replace flag is captured when the listener is created, so a load-more response always
     * appends, even if a refresh started in between.
     */
    private StringRequestListener createResponseListener(final boolean replace) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                progressBar.setVisibility(View.GONE);
                progressBarLoadMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A non-zero code is the HTTP status returned by the server and is shown in the
                // message. Code 0 with detail "connectionError" means no connection. Other
                // failures only stop the progress indicators.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(getActivity(), "خطا در سرور( خطا " + anError.getErrorCode() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            // A failure on page 0 retries with replace. A failure while paging
                            // retries the same, already raised, page and appends it.
                            if (page == 0)
                                loadMessages(true);
                            else
                                loadMessages(false);
                        }
                    });

                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), false, new G.RetryCallback() {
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
            public void onResponse(String response) {
                progressBarLoadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                try {
                    // Unparseable input throws, and empty input parses to null so getError throws;
                    // both go to the catch block.
                    MessagesResponse parse = G.getGson().fromJson(response, MessagesResponse.class);
                    boolean err = parse.getError();
                    if (!err) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (replace) {
                            setupList(parse.getPeopleTalk());
                        } else if (adapter != null) adapter.addTalks(parse.getPeopleTalk());
                        coordinatorLayout.setVisibility(View.VISIBLE);

                    }
                    // The empty view shows only for an error on page 0; an error on a later page
                    // keeps the loaded items visible.
                    if (err && page == 0) {
                        emptyLinearLayout.setVisibility(View.VISIBLE);
                    } else emptyLinearLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e(tag, "error onResponse : " + e);
                    // On a parsing failure, the exception text is shown in a toast as well as the
                    // retry dialog.
                    Toast.makeText(G.getContext(), "error onResponse " + e, Toast.LENGTH_SHORT).show();
                    G.showRetryDialog(getActivity(), getString(R.string.error_conction_internet), true, new G.RetryCallback() {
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
     * Turns on the swipe spinner for each call, including retries of appended pages; both
     * callbacks turn it off.
     */
    private void loadMessages(final boolean replace) {
        swipeRefreshLayout.setRefreshing(true);
        sendRequest("https://www.news-portal.example/app-api/messages/readUserMessages", buildParams(), createResponseListener(replace));

    }


    /**
     * Creates a new adapter from the first page on each replacing response. The load-more callback
     * calls sendRequest directly rather than loadMessages, so paging shows only the bottom
     * progress bar and not the swipe spinner.
     */
    @SuppressLint("WrongConstant")
    private void setupList(List<PeopleTalk> data) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommentsAdapter(getActivity());
        adapter.addTalks(data);
        recyclerView.setAdapter(adapter);
        LoadMoreHelper mLoadMoreHelper = new LoadMoreHelper();
        mLoadMoreHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                progressBarLoadMore.setVisibility(View.VISIBLE);
                sendRequest("https://www.news-portal.example/app-api/messages/readUserMessages", buildParams(), createResponseListener(false));
            }
        });
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Pull-to-refresh resets page to 0 and clears the current messages before asking again with
     * replace.
     */
    private void setupRefresh() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                if (adapter != null)
                    adapter.clearTalks();
                loadMessages(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting page makes a recreated view load from the first page again.
        page = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        page = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_manager_account, container, false);
        bindViews();
        // bindViews must run before this call, and the request starts before the refresh listener
        // and click listener are attached.
        loadMessages(true);
        emptyImage.setOnClickListener(this);
        setupRefresh();
        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the requests sent with this fragment's tag when the fragment is destroyed.
        AndroidNetworking.cancel(tag);
        super.onDestroy();
        page = 0;
    }

    @Override
    public void onClick(View v) {
        // Only the empty view's refresh image is handled. It shows the main progress bar and
        // reloads from page 0 with replace.
        if (v.getId() == R.id.refreshEmpty) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLinearLayout.setVisibility(View.GONE);
            page = 0;
            if (adapter != null)
                adapter.clearTalks();
            loadMessages(true);
        }
    }
}
