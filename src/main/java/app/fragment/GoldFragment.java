/*
 * Shows a gold price board in a WebView. It sends a form POST with the app package name and the
 * key "gold" the first time the fragment becomes visible after its view is created, and again on
 * swipe, retry or the empty-list refresh. A successful body is read for the first element of its
 * "gold" array, and that element's escaped "items" string goes into an HTML tag rendered by an
 * external widget script, styled for G's night or day mode. A network error swaps the main layout
 * for the error layout. A malformed body only prints a stack trace.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.modelNerkh.Gold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both for logging and as the request tag that onDestroyView() cancels by, so any request
     * tagged the same way is cancelled with this fragment's.
     */
    private static final String TAG = GoldFragment.class.getSimpleName();

    // views
    private ConstraintLayout networkErrorLayout;
    /**
     * Only ever hidden, by the empty-list refresh click.
     */
    private ConstraintLayout emptyListLayout;
    private TextView refreshEmptyText;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Hidden during a request and shown again by either callback unless the request was cancelled.
     */
    private WebView webView;

    private ProgressBar progressBar;

    /**
     * Errors fade it to alpha 0 and hide it; only retry makes it visible and opaque again.
     */
    private LinearLayout mainLayout;

    private FrameLayout frameLayout;

    /**
     * Kept so initViews() can find the child views; it must be inflated first.
     */
    private View rootView;

    // flags
    // set once data was requested after the fragment became visible, cleared in onDestroyView()
    private boolean pendingRefresh = false;

    List<Gold> items = new ArrayList<>();

    private void initViews() {
        frameLayout = rootView.findViewById(R.id.frame_layout);
        networkErrorLayout = rootView.findViewById(R.id.layout_network_error);
        emptyListLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        refreshEmptyText = rootView.findViewById(R.id.refreshEmpty);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        mainLayout = rootView.findViewById(R.id.layout_main);
        progressBar = rootView.findViewById(R.id.progress);
        webView = rootView.findViewById(R.id.web_view);
    }

    // ---- Network Helpers ----

    private void requestData(Map<String, String> map, StringRequestListener callback) {
        // The request is tagged with TAG, so onDestroyView() cancels every pending request of this fragment
        // by that same tag.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.news-site.example/app-api/world/gold");
        // The map's entries go out as form-encoded POST fields.
        request.addBodyParameter(map);
        request.setPriority(Priority.MEDIUM);
        request.setTag(TAG);
        // Asynchronous: exactly one of the listener's two methods receives the outcome.
        request.build().getAsString(callback);
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> map = new HashMap<>();

        map.put("Package", G.getContext().getPackageName());
        // The fixed key "gold" matches the array name read back in onResponse.
        map.put("ItemParam", "gold");

        return map;
    }

    // ---- Click Handlers ----

    private void onRetryClick(View v) {
        // Puts the screen back into loading state. mainLayout must be faded back to alpha 1,
        // because onError faded it to 0 and VISIBLE alone would leave it transparent.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        items.clear();
        networkErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.animate().alpha(0.0f);
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.animate().alpha(1.0f);
        loadData();
    }

    // ---- Data Loading Logic ----

    private void loadDataDeferred() {
        loadData();
        // Set only after the posted load has started. setUserVisibleHint() checks it so that
        // repeated visibility does not post more loads until onDestroyView() resets it.
        pendingRefresh = true;
    }

    private void onSwipeRefresh() {
        // Repeats the request without resetting the error or main layouts; setRefreshing(false) in
        // either callback stops the pull spinner.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        items.clear();
        requestData(buildRequestParams(), createResponseCallback());
    }

    private StringRequestListener createResponseCallback() {
        // A new listener per request. Both methods end the loading state in the same way, except
        // for a cancelled request.
        return new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                // a cancelled request is dropped quietly, leaving the host activity as it is
                if (error.getErrorDetail() != null && error.getErrorDetail().equals("requestCancelledError")) {
                    Log.d(TAG, "onError: request cancelled");
                } else {
                    // Failures other than cancellation end loading and swap the main layout for
                    // the network-error layout.
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.animate().alpha(1.0f);
                    mainLayout.setVisibility(View.GONE);
                    mainLayout.animate().alpha(0.0f);
                }
            }

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onResponse(String response) {
                try {
                    // Done before parsing, so even a malformed body leaves the progress bar hidden
                    // and the spinner stopped.
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);

                    String jsonString = response.toString();
                    JSONObject nullableJsonObject;
                    try {
                        // The body must be a JSON object whose "gold" array has an object with a
                        // string "items" first. For {"gold":[{"items":"x"}]}, jsonObject is
                        // {"items":"x"}; an empty array throws at getJSONObject(0).
                        nullableJsonObject = new JSONObject(jsonString);
                        JSONObject jsonObject = nullableJsonObject.getJSONArray("gold").getJSONObject(0);

                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // The tag itself is empty and gets its content from the deferred script,
                        // so JavaScript must be enabled.
                        webView.getSettings().setJavaScriptEnabled(true);

                        // Night mode adds a row-border rule and a fixed-colour styles attribute.
                        // htmlEncode turns characters such as " and & into entities, so the items
                        // value stays inside its attribute.
                        if (G.getUserHelper().getMode()) {
                            webView.loadDataWithBaseURL(null, "<style>" +
                                    ".tgju-copyright, .tgju-copyright-fix, .tgju-widget > div:nth-child(1) {display: none !important;} " +
                                    ".tgju-widget.tgju-widget-box ul li {border-top: 1px solid #222222 !important;} " +
                                    ".tgju-widget.tgju-widget-box ul li:nth-child(1) {border: none !important;}" +
                                    "</style>" +
                                    "<tgju\n" +
                                    "\ttype=\"market-overview\"\n" +
                                    "\titems=\"" + TextUtils.htmlEncode(jsonObject.getString("items")) + "\"\n" +
                                    "\tcolumns=\"dot\"\n" +
                                    "\ttoken=\"webservice\"\n" +
                                    "\tstyles='{\n" +
                                    "\t\t\"background\": \"#333333\",\n" +
                                    "\t\t\"loading\": \"#f5f5f5\",\n" +
                                    "\t\t\"hover\": \"#524f4f\",\n" +
                                    "\t\t\"border\": \"#333333\",\n" +
                                    "\t\t\"separator\": \"#333333\",\n" +
                                    "\t\t\"title\": \"#f5f5f5\",\n" +
                                    "\t\t\"price\": \"#f5f5f5\"\n" +
                                    "\t}'>" +
                                    "" +
                                    "" +
                                    "</tgju>\n" +
                                    "<script src=\"https://api.tgju.org/v1/widget/v2\" defer>" +
                                    "</script>", "text/html", "UTF-8", "");
                        } else {
                            webView.loadDataWithBaseURL(null, "<style>" +
                                    ".tgju-copyright, .tgju-copyright-fix, .tgju-widget > div:nth-child(1) {display: none !important;} " +
                                    ".tgju-widget.tgju-widget-box ul li:nth-child(1) {border: none !important;}" +
                                    "</style>" +
                                    "<tgju\n" +
                                    "\ttype=\"market-overview\"\n" +
                                    "\titems=\"" + TextUtils.htmlEncode(jsonObject.getString("items")) + "\"\n" +
                                    "\tcolumns=\"dot\"\n" +
                                    "\ttoken=\"webservice\"\n" +
                                    ">" +
                                    "" +
                                    "" +
                                    "</tgju>\n" +
                                    "<script src=\"https://api.tgju.org/v1/widget/v2\" defer>" +
                                    "</script>", "text/html", "UTF-8", "");
                        }
                        // A transparent background lets the frameLayout colour set in onCreateView() show
                        // through in both night and day mode.
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    } catch (JSONException e) {
                        // A malformed body only prints the trace. Loading has already ended above
                        // and no error layout is shown, so the WebView keeps whatever it last
                        // loaded.
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Catches anything else thrown while the views update or the page is built,
                    // for example a null response, and only prints it.
                    e.printStackTrace();
                }
            }
        };
    }

    private void loadData() {
        // Used by the deferred first load, retry and the empty-list refresh, none of which reset
        // the error layout through this method.
        Map<String, String> map = buildRequestParams();
        StringRequestListener callback = createResponseCallback();
        requestData(map, callback);
    }

    // ---- UI Setup ----

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    // ---- Lifecycle Callbacks ----

    @Override
    public void onDestroyView() {
        // Resetting the flag allows a fresh load when a new view becomes visible. Cancelling by
        // TAG first means a late response reaches onError as a cancellation, which only logs.
        pendingRefresh = false;
        AndroidNetworking.cancel(TAG);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The load is posted to G's handler, so it runs after this call returns rather than during
        // it.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !pendingRefresh)
            G.getHandler().post(this::loadDataDeferred);
    }

    @Override
    public void onClick(View v) {
        // Only refreshEmpty uses this listener; clicks on other views do nothing.
        if (v.getId() == R.id.refreshEmpty) {
            emptyListLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            items.clear();
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_prices, container, false);

        // Fills the view fields that the background and listener setup below depend on.
        initViews();

        // Night mode picks the night background, the same mode flag that chooses the widget
        // styling.
        if (G.getUserHelper().getMode()) {
            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_night));
        } else {
            frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_light));
        }

        setupSwipeRefresh();

        refreshEmptyText.setOnClickListener(this);
        // Retry bypasses onClick() through a method reference.
        rootView.findViewById(R.id.btnRetry).setOnClickListener(this::onRetryClick);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
