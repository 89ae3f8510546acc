/*
 * Shows the main news categories as a spanned grid, with a scrolling headline strip and a weather
 * icon above it. The first time the page becomes visible, setUserVisibleHint posts a load that
 * POSTs the app's package name to the category endpoint. The response listener parses the JSON,
 * fills the headline strip and passes the category list to showCategories, which builds the
 * adapter and grid. Pull-to-refresh repeats the request behind a shimmer placeholder. Colors
 * follow the user's night-mode setting, applied in onCreateView and again on each night-mode
 * broadcast caught by the receiver registered in onResume.
 */
package app.bazaar.list;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import com.facebook.shimmer.ShimmerFrameLayout;

import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.MainCategoriesAdapter;

import app.network.response.CategoryResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ActivityMainCategories;
import ir.cyrofen.news.app.cyrofen.activity.WeatherMainActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.SpannedGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.model.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListFragment extends Fragment {
    private static final String TAG = CategoryListFragment.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private BroadcastReceiver nightModeReceiver;
    /**
     * Null until a successful response reaches showCategories; the night-mode receiver and the
     * refresh listener both check it before use.
     */
    private MainCategoriesAdapter categoriesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Set to true once a load has been posted for the current view, so later visibility hints do
     * not send the request again.
     */
    private boolean dataLoaded = false;
    private TextView marqueeTextView;
    private ImageView iconImage;
    private LinearLayout marqueeLayout;
    /**
     * Assigned in onCreateView before bindViews, which looks up every other view inside it.
     */
    private View rootView;
    private LinearLayout footerLayout;

    public CategoryListFragment() {
    }

    // Creates the receiver that recolors the views when night mode is toggled
    private void registerNightReceiver() {
        // The receiver is only built here; it is registered in onResume and unregistered in onDestroyView, so it
        // must exist before onResume runs, which is why onCreateView calls this before returning.
        nightModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered in onResume admits only this action, so the check is a guard
                // against the same receiver being registered elsewhere with a wider filter.
                if (intent.getAction().equals("CyroFen.setNight")) {
                    // When getMode is true the night background and light text are applied,
                    // otherwise the reverse; only these four views are recolored, so the footer
                    // and icon tint keep the colors set in onCreateView.
                    if (G.getUserHelper().getMode()) {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
                        coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
                        marqueeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
                        marqueeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.background_light));

                    } else {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
                        coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
                        marqueeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
                        marqueeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.background_night));
                    }
                    // Refresh is skipped while no response has built the adapter yet.
                    if (categoriesAdapter != null) {
                        categoriesAdapter.refresh();
                    }
                }
            }
        };
    }

    private void bindViews() {
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner cycles through these five colors.
        swipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4,
                R.color.deep_orange_A200
        );
        recyclerView = rootView.findViewById(R.id.recycler_view);
        shimmerLayout = rootView.findViewById(R.id.shimmer);
        marqueeTextView = rootView.findViewById(R.id.marqueeTextView);
        iconImage = rootView.findViewById(R.id.imageView4);
        marqueeLayout = rootView.findViewById(R.id.marqueeLayout);
        footerLayout = rootView.findViewById(R.id.linearLayout6);

    }

    /**
     * The body carries only the app's package name, sent as the form field Package.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        return params;
    }

    /**
     * The request is tagged with TAG so that onDestroyView and onDestroy can cancel every pending request of this
     * fragment by that same tag.
     */
    private void sendRequest(String url, Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.addBodyParameter(params);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        request.build()
                .getAsString(listener);
    }

    /**
     * Wired to the weather icon in onCreateView; it starts WeatherMainActivity from the host
     * activity.
     */
    private void onWeatherClick(View view) {
        Intent intent = new Intent(getActivity(), WeatherMainActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Wired to the headline strip; it opens the category screen with a fixed category id and title
     * passed as extras.
     */
    private void onCategoryClick(View view) {
        Intent intent = new Intent(getActivity(), ActivityMainCategories.class);
        intent.putExtra("category_id", "7");
        intent.putExtra("TitelCat", "برگزیده");
        getActivity().startActivity(intent);
    }

    /**
     * Each call builds a fresh listener; both callbacks first stop the spinner that loadCategories
     * or a pull-to-refresh started.
     */
    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                swipeRefreshLayout.setRefreshing(false);
                // A nonzero code is the HTTP status of a failed response; the dialog shows that
                // code, and its retry runs loadCategories again.
                if (anError.getErrorCode() != 0) {
                    String errorCode = "onError errorCode : " + anError.getErrorCode();
                    String errorBody = "onError errorBody : " + anError.getErrorBody();
                    String errorDetail = "onError errorDetail : " + anError.getErrorDetail();

                    G.showRetryDialog(getActivity(), "خطا در سرور( خطا " + anError.getErrorCode() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadCategories("https://www.news-portal.example/app-api/world/readListCategoryMain");
                        }
                    });

                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(getActivity(), "خطا در اتصال اینترنت", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            swipeRefreshLayout.setRefreshing(true);
                            sendRequest("https://www.news-portal.example/app-api/world/readListCategoryMain", buildRequestParams(), createResponseListener());
                        }
                    });
                } else if (anError.getErrorDetail().equals("requestCancelledError")) {
                    // cancelled requests are ignored
                }
            }

            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                String logResponse = "onResponse: " + response;

                try {
                    // Gson returns null for an empty body, so the getter calls below then throw,
                    // and the catch handles that case the same way as malformed JSON.
                    CategoryResponse categoryResponse = G.getGson().fromJson(response, CategoryResponse.class);

                    String logResponse2 = "onResponsex: " + categoryResponse.getPostsText();

                    // The headline strip is filled before the error flag is checked, so it is
                    // updated even when the server reports an error.
                    boolean error = categoryResponse.getErrorCategory();
                    // A single-line TextView with marquee ellipsize only scrolls while it is
                    // selected, which is why setSelected(true) is also called.
                    marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    marqueeTextView.setText(categoryResponse.getPostsText());
                    marqueeTextView.setSelected(true);
                    marqueeTextView.setSingleLine(true);
                    marqueeTextView.requestFocus();

                    // The grid is rebuilt only when the flag is false and the list is non-null;
                    // otherwise the adapter keeps whatever it already holds.
                    if (!error) {
                        String logGetCategorys = "getCategorys(): " + categoryResponse.getCategory();
                        if (categoryResponse.getCategory() != null)
                            showCategories(categoryResponse.getCategory());
                    }

                } catch (Exception e) {
                    // A parse failure is logged and offers a retry; the lines below still run so the shimmer
                    // never stays on screen.
                    Log.e(TAG, "error onResponse : " + e);
                    G.showRetryDialog(getActivity(), "خطا در سرور", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            loadCategories("https://www.news-portal.example/app-api/world/readListCategoryMain");
                        }
                    });
                }
                // These reverse what onRefresh does, which hides the list and shows the shimmer.
                swipeRefreshLayout.setVisibility(View.VISIBLE);//for refresh
                shimmerLayout.setVisibility(View.GONE);//for refresh
            }
        };
    }

    /**
     * Used for the first load and by two of the retry dialogs; it shows the spinner and then sends
     * the request with a new listener.
     */
    private void loadCategories(String baseUrlMain) {
        swipeRefreshLayout.setRefreshing(true);
        sendRequest(baseUrlMain, buildRequestParams(), createResponseListener());
    }

    /**
     * Replaces both the layout manager and the adapter on every call, so each successful response
     * builds the grid anew from its own list.
     */
    private void showCategories(final List<Category> categories) {
        SpannedGridLayoutManager layoutManager;
        // each category's span is given as "columns,rows"
        layoutManager = new SpannedGridLayoutManager(
                position -> {
                    // Example: a span of "2,1" gives SpanSize(2, 1) for that position; the lambda
                    // reads the list passed to this call, not the adapter.
                    String[] cons = categories.get(position).getSpan().split(",");
                    return new SpannedGridLayoutManager.SpanSize(
                            Integer.parseInt(cons[0]),
                            Integer.parseInt(cons[1]));
                },
                3,
                1f
        );

        recyclerView.setLayoutManager(layoutManager);
        categoriesAdapter = new MainCategoriesAdapter(getActivity());
        categoriesAdapter.addCategories(categories);
        recyclerView.setAdapter(categoriesAdapter);

        // The listener of an earlier call is removed first, so only one listener refreshes the
        // adapter at the bottom.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returns false when the list cannot move further down, so
                // any scroll-state change at the bottom, including settling there, refreshes the
                // adapter.
                if (!recyclerView.canScrollVertically(1)) {
                    categoriesAdapter.refresh();
                }
            }
        });
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Old items are cleared only if a response has built the adapter; the request is
                // sent directly because the pull gesture has already put the layout into its
                // refreshing state.
                if (categoriesAdapter != null) {
                    categoriesAdapter.clearCategories();
                }
                // The list area stays hidden behind the shimmer until onResponse makes it visible
                // again.
                swipeRefreshLayout.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.VISIBLE);
                sendRequest("https://www.news-portal.example/app-api/world/readListCategoryMain", buildRequestParams(), createResponseListener());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag lets setUserVisibleHint load the data again if the fragment is shown once more with a
        // fresh view.
        dataLoaded = false;
        // Cancelling by tag stops pending responses from reaching the listeners after this view is
        // gone.
        AndroidNetworking.forceCancel(TAG);
        // Unregistering here pairs with the registration in onResume on the same local broadcast
        // manager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(nightModeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load the categories once, the first time the page becomes visible
        if (isVisibleToUser && !dataLoaded) {
            // Posting defers the load until onCreateView has bound the views, since setUserVisibleHint may be called before
            // the view exists.
            G.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadCategories("https://www.news-portal.example/app-api/world/readListCategoryMain");
                    dataLoaded = true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps the receiver from being added twice when onResume runs again;
        // LocalBroadcastManager ignores a receiver that is not registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(nightModeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(nightModeReceiver, new IntentFilter("CyroFen.setNight"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_categories, container, false);
        bindViews();

        // The initial colors also set the footer background and the icon tint, which the night
        // receiver does not touch; in day mode the strip is white rather than the light
        // background.
        if (G.getUserHelper().getMode()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            marqueeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            footerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
            marqueeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.background_light));
            // setImageTintList exists only from API 21, so older devices keep the icon's own
            // colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconImage.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.icons_night));
            }
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
            marqueeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            footerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            marqueeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.background_night));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconImage.setImageTintList(ContextCompat.getColorStateList(getActivity(), R.color.icons));
            }
        }

        iconImage.setOnClickListener(v -> onWeatherClick(v));

        marqueeTextView.setOnClickListener(v -> onCategoryClick(v));

        setupRefresh();
        // The receiver object must be created here, before onResume registers it.
        registerNightReceiver();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // A second cancel by tag covers any request started after onDestroyView.
        AndroidNetworking.forceCancel(TAG);
        super.onDestroy();
    }
}
