/*
 * Runs a paged post search against a remote endpoint and lists the results in a right-to-left
 * grid. onCreate reads the search type, and optionally a category id, title and sort order, from
 * the launching intent and picks the hint text. The search icon or the keyboard's search action
 * clears the adapter, sets pageNumber to 0 and calls searchFirstPage. Later pages come from
 * loadNextPage, and both paths go through buildSearchParams and fetchResults. The listener from
 * createResponseListener either builds a fresh adapter for a first page or appends to the existing
 * one. searchWord is kept current by onTextChanged, and pageNumber must be set before
 * buildSearchParams reads it; all requests carry TAG so onDestroy can cancel them.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import ir.cyrofen.app.R;
import app.adapter.PostsAdapter;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.model.Posts;
import app.network.response.LikeResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, OnEditorActionListener {
    private static final String TAG = SearchActivity.class.getSimpleName();

    private EditText searchEditText;
    private TextView emptyText;
    private AppCompatImageView searchImage;
    private PostsAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private InputMethodManager inputMethodManager;
    /**
     * Zero-based page counter sent with every request: 0 for a fresh search, incremented by
     * loadNextPage, decremented again before a retry of a later page.
     */
    private int pageNumber;
    /**
     * categoryTitle, categoryId and sortType stay unset unless the intent carries a TitelCat
     * extra, so a null categoryId keeps category_id and sort out of the request.
     */
    private String categoryTitle, categoryId, searchWord, searchType;
    private Bundle extras;
    private int sortType;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_news);
        initViews();

        // The stored mode flag picks between two background colours for the root layout.
        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color_n));
        } else {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgrand));
        }

        extras = getIntent().getExtras();
        // The launching intent must carry extras; with none, extras is null and this call throws
        // before the screen is set up.
        searchType = extras.getString("type");
        // The category id and sort are read only when a category title is present, so a plain
        // search never sends a category filter even if category_id was put in the intent.
        if (extras.getString("TitelCat") != null) {
            categoryId = extras.getString("category_id");
            categoryTitle = extras.getString("TitelCat");
            sortType = extras.getInt("sort");
        }


        searchEditText.addTextChangedListener(this);
        // "post" is split on whether a category title arrived: without one it gets a generic hint,
        // with one it gets a hint naming the sort and category. Any type other than post, all or
        // media_and_gallery keeps the layout's hint.
        if (Objects.equals(searchType, "post") && categoryTitle == null) {
            searchEditText.setHint("جستجو در خبرها");
        } else if (Objects.equals(searchType, "all")) {
            searchEditText.setHint("جستجو در همه");
        } else if (Objects.equals(searchType, "media_and_gallery")) {
            searchEditText.setHint("جستجو در رسانه ها");
        } else if (Objects.equals(searchType, "post") && categoryTitle != null) {
            // Sort values 0, 1 and 2 each select a label. Any other value leaves sort empty, so
            // the hint becomes the prefix, two spaces and the category title.
            String sort = "";
            if (sortType == 0) {
                sort = "تازه ترین اخبار";
            } else if (sortType == 1) {
                sort = "پر بازدید ترین اخبار";
            } else if (sortType == 2) {
                sort = "پر بحث ترین اخبار";
            }

            searchEditText.setHint("جستجو در " + sort + " " + categoryTitle);
        }
        searchImage.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        // The field takes focus and the keyboard opens as soon as the screen appears; onPause
        // closes it again.
        showKeyboard();
    }

    private void initViews() {
        searchEditText = findViewById(R.id.edtSearch);
        emptyText = findViewById(R.id.txtEmptySearch);
        searchImage = findViewById(R.id.imgSearch);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        recyclerView = findViewById(R.id.recyclerSearch);
        progressBar = findViewById(R.id.progressBarSearch);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSearch:
                hideKeyboard();
                if (adapter != null) {
                    adapter.resetPosts();
                }
                // Resetting to 0 makes this a first-page request; the next loadNextPage then sends
                // page 1.
                pageNumber = 0;
                searchFirstPage();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged TAG so no response arrives after the activity's views are
        // gone.
        AndroidNetworking.cancel(TAG);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; the text must be non-empty, though a
        // string of spaces passes this check.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!searchEditText.getText().toString().equals("")) {
                hideKeyboard();
                if (adapter != null) {
                    adapter.resetPosts();
                }
                pageNumber = 0;
                searchFirstPage();
                return true;
            } else {
                G.shake(findViewById(R.id.edtSearch));
                Toast.makeText(G.getContext(), "لطفااز عبارات معتبر برای جستجو استفاده نمایید", Toast.LENGTH_LONG).show();
            }

        }
        // Both paths return true, so every editor action is reported as handled, including an
        // empty search and other action IDs.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The search icon is hidden while the field is empty, so tapping it can only start a
        // search once some text exists.
        if (searchEditText.getText().toString().equals("")) {
            searchImage.setVisibility(View.GONE);
        } else {
            searchImage.setVisibility(View.VISIBLE);
        }
        // Requests read searchWord when they are built, so a later page uses whatever text is in
        // the field at that moment, not necessarily the word of the first page.
        searchWord = searchEditText.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends the parameters as a form-encoded POST body and delivers the raw response string to the
     * listener. The TAG lets onDestroy cancel it.
     */
    private void fetchResults(Map<String, String> params, StringRequestListener listener) {
        String url = "https://www.news-portal.example/app-api/post/readSearchedPosts";
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url)
                .addBodyParameter(params)
                .setPriority(Priority.MEDIUM)
                .setTag(TAG);
        request.build().getAsString(listener);
    }

    /**
     * Builds the body from current state: package name, pageNumber, searchWord and searchType,
     * plus category_id and sort only when a category id came from the intent.
     */
    private Map<String, String> buildSearchParams() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Package", G.getContext().getPackageName());
        parameters.put("page", String.valueOf(pageNumber));
        parameters.put("word", searchWord);
        parameters.put("type", searchType);
        if (categoryId != null) {
            parameters.put("category_id", categoryId);
            parameters.put("sort", String.valueOf(sortType));
        }
        return parameters;
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private void loadNextPage() {
        // Increments before building the parameters, so the request asks for the following page.
        // Only the progress bar is shown here; the blocking loading dialog is used just for first
        // pages.
        pageNumber++;
        progressBar.setVisibility(View.VISIBLE);
        fetchResults(buildSearchParams(), createResponseListener(false));
    }

    /**
     * isFirstPage is captured by the listener: it decides between replacing and appending results,
     * and which page a retry asks for.
     */
    private StringRequestListener createResponseListener(boolean isFirstPage) {
        return new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // Both indicators are dismissed whichever one the request started.
                LoadingDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                try {
                    LikeResponse likeResponse = G.getGson().fromJson(response, LikeResponse.class);
                    if (!likeResponse.getError()) {
                        // A first page replaces the list through showResults; a later page appends
                        // to the adapter. If no adapter exists yet for a later page, the empty
                        // text is shown instead.
                        if (isFirstPage) {
                            showResults(likeResponse.getNews());
                        } else if (adapter != null) {
                            adapter.addPosts(likeResponse.getNews());
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyText.setVisibility(View.VISIBLE);

                    }

                    // Runs after the branch above and sets the final visibility. The empty text
                    // stays visible only for a non-null, empty list on page 0; e.g. page 2
                    // returning an empty list, or an error response without a list, ends with it
                    // hidden.
                    if (likeResponse.getNews() != null && likeResponse.getNews().isEmpty() && pageNumber == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } catch (Exception error) {
                    Toast.makeText(G.getContext(), "خطلایی رخ داد!", Toast.LENGTH_SHORT).show();
                    // Any exception while parsing or applying the response shows a toast and a
                    // retry dialog. The retry always calls searchFirstPage, even when the failing
                    // response was for a later page.
                    G.showRetryDialog(SearchActivity.this, getString(R.string.error_conction_internet), false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            searchFirstPage();
                        }
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                LoadingDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                // A non-zero error code puts the code in the message, e.g. 500. Otherwise
                // connectionError gets a connection-retry dialog, and any other detail except
                // requestCancelledError gets an info dialog, so requests cancelled in onDestroy
                // stay silent.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(SearchActivity.this, "خطا در سرور( خطا " + anError.getErrorCode() + ")", true, () -> retrySearch());
                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(SearchActivity.this, "خطا در اتصال اینترنت", true, () -> retryConnection());
                } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    G.showInfoDialog(SearchActivity.this, "خطای غیر منتظره رخ داد");
                }
            }

            // A later page is retried by stepping pageNumber back first, because loadNextPage
            // increments it; e.g. a failed page 3 goes to 2 and is requested again as 3.
            private void retrySearch() {
                if (isFirstPage) {
                    searchFirstPage();
                } else {
                    pageNumber--;
                    loadNextPage();
                }
            }

            private void retryConnection() {
                if (isFirstPage) {
                    searchFirstPage();
                } else {
                    pageNumber--;
                    loadNextPage();
                }
            }
        };
    }

    private void searchFirstPage() {

        // Shows the loading dialog that onResponse or onError dismisses.
        LoadingDialog.show(this, "لطفا کمی صبر کنید", false);

        Map<String, String> params = buildSearchParams();
        StringRequestListener listener = createResponseListener(true);

        fetchResults(params, listener);
    }

    private void showResults(List<Posts> posts) {
        // Each first-page result installs a new layout manager and adapter, so rows from earlier
        // searches are dropped.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostsAdapter(this, "", "", "");
        adapter.addPosts(posts);
        recyclerView.setAdapter(adapter);

        // A new helper is attached to the list for every first-page result, with loadNextPage as
        // the callback it uses to ask for more rows.
        LoadMoreHelper loadMoreHelper = new LoadMoreHelper();
        loadMoreHelper.attach(recyclerView, this::loadNextPage);
    }

    private void showKeyboard() {
        searchEditText.requestFocus();
        // Requests the keyboard with SHOW_FORCED after giving the field focus; hideKeyboard uses
        // the field's window token to close it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
