/*
 * Searches items of type "bazar" on the same post-search endpoint and shows them in a
 * right-to-left grid through BazaarAdapter2. onCreate sets a fixed hint, wires the text watcher,
 * icon click and editor action, and opens the keyboard. Either search trigger clears the adapter,
 * sets pageNumber to 1 and calls searchFirstPage. searchFirstPage builds the parameters, shows the
 * loading dialog and posts the request. The response listener fills a new adapter from the
 * returned posts. onTextChanged keeps searchWord current, and onDestroy cancels requests tagged
 * with TAG.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.BazaarAdapter2;
import app.network.response.BazaarResponse;
public class SearchBazaarActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, OnEditorActionListener {
    private static final String TAG = SearchBazaarActivity.class.getSimpleName();

    private EditText searchEditText;
    private TextView emptyText;
    private AppCompatImageView searchImage;
    private BazaarAdapter2 adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private InputMethodManager inputMethodManager;
    /**
     * Set to 1 before each search. It is read only by the empty-result check in the response
     * listener; the request itself always carries page 1.
     */
    private int pageNumber;
    private String searchWord;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_news);
        initViews();

        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color_n));
        } else {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgrand));
        }

        // The text watcher keeps searchWord and the icon's visibility in step with the field
        // before any search can run.
        searchEditText.addTextChangedListener(this);
        searchEditText.setHint("جستجو در آگهی ها و نیازمندیها");
        searchImage.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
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
                    adapter.clearItems();
                }
                // Page 1 is the first page here, matching the literal page value that
                // buildSearchParams sends.
                pageNumber = 1;
                searchFirstPage();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests by tag so their callbacks do not run against a destroyed
        // screen.
        AndroidNetworking.cancel(TAG);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A search starts only from the keyboard's search action with non-empty text. An empty
        // field shakes the input and shows a toast instead.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!searchEditText.getText().toString().equals("")) {
                hideKeyboard();
                if (adapter != null) {
                    adapter.clearItems();
                }
                pageNumber = 1;
                searchFirstPage();
                return true;
            } else {
                G.shake(findViewById(R.id.edtSearch));
                Toast.makeText(G.getContext(), "لطفااز عبارات معتبر برای جستجو استفاده نمایید", Toast.LENGTH_LONG).show();
            }

        }
        // Returning true on every path reports all editor actions as handled.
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
        // Hiding the icon on empty text keeps icon taps from sending an empty word.
        if (searchEditText.getText().toString().equals("")) {
            searchImage.setVisibility(View.GONE);
        } else {
            searchImage.setVisibility(View.VISIBLE);
        }
        searchWord = searchEditText.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Posts the parameters as a form body to the given url; the TAG ties the request to
     * onDestroy's cancel.
     */
    private void fetchResults(String url, Map<String, String> params, StringRequestListener listener) {
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url)
                .addBodyParameter(params)
                .setPriority(Priority.MEDIUM)
                .setTag(TAG);
        request.build().getAsString(listener);
    }

    /**
     * The page is always sent as "1" and the type is fixed to "bazar". No category or sort is
     * sent, and the word is whatever onTextChanged last stored.
     */
    private Map<String, String> buildSearchParams() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Package", G.getContext().getPackageName());
        parameters.put("page", String.valueOf(1));
        parameters.put("word", searchWord);
        parameters.put("type", "bazar");
        return parameters;
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * isFirstPage chooses between building a new list through showResults and appending to the
     * current adapter.
     */
    private StringRequestListener createResponseListener(boolean isFirstPage) {
        return new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                try {
                    BazaarResponse bazaarResponse = G.getGson().fromJson(response, BazaarResponse.class);
                    // When the response's error flag is set, the list is left unchanged and only
                    // the check below decides the empty text.
                    if (!bazaarResponse.getError()) {
                        if (isFirstPage) {
                            showResults(bazaarResponse.getPosts());
                        } else if (adapter != null) {
                            adapter.addItems(bazaarResponse.getPosts());
                        }
                    }

                    // Decides the final visibility after the branch above. The text shows only for
                    // a non-null, empty list while pageNumber is 1; a null list hides it.
                    if (bazaarResponse.getPosts() != null && bazaarResponse.getPosts().isEmpty() && pageNumber == 1) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } catch (Exception error) {
                    // A parse or display failure is logged under TAG and shown in a toast with the
                    // exception text. A retry dialog then restarts the search from the first page.
                    Log.e(TAG, "error onResponse : " + error);
                    Toast.makeText(G.getContext(), "Exception" + error, Toast.LENGTH_SHORT).show();
                    G.showRetryDialog(SearchBazaarActivity.this, getString(R.string.error_conction_internet), false, new G.RetryCallback() {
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
                // A non-zero error code is shown in the message and offers a retry.
                // connectionError offers a retry too, and any detail other than
                // requestCancelledError gets an info dialog. All retries rerun searchFirstPage.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(SearchBazaarActivity.this, "خطا در سرور( خطا " + anError.getErrorCode() + ")", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            searchFirstPage();
                        }
                    });
                } else if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                    G.showRetryDialog(SearchBazaarActivity.this, "خطا در اتصال اینترنت", true, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            searchFirstPage();
                        }
                    });
                } else if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    G.showInfoDialog(SearchBazaarActivity.this, "خطای غیر منتظره رخ داد");
                }
            }
        };
    }

    private void searchFirstPage() {

        LoadingDialog.show(this, "لطفا کمی صبر کنید", false);

        Map<String, String> params = buildSearchParams();
        StringRequestListener listener = createResponseListener(true);

        fetchResults("https://www.news-portal.example/app-api/post/readSearchedPosts", params, listener);
    }

    /**
     * Each call replaces the layout manager and adapter, so earlier results are dropped. No
     * load-more helper is attached, so the list holds only what one response returns.
     */
    private void showResults(List<Bazaar> fullModels) {
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BazaarAdapter2(this);
        adapter.addItems(fullModels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Gives the field focus and forces the keyboard open; onPause hides it.
     */
    private void showKeyboard() {
        searchEditText.requestFocus();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
