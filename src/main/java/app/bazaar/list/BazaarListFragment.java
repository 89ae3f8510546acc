/*
 * Shows a paged list of bazaar ads whose filters are location, category and plan type, fetched by
 * POST requests through AndroidNetworking. When the fragment first becomes visible it loads either
 * the default posts feed or the filter endpoint, depending on whether any filter field is set.
 * createResponseListener parses each reply into a BazaarResponse. A start reply refills the picker
 * data and rebuilds the adapter through setupAdapter, whose load-more hook raises page and
 * requests the next page. The pickers and the type popup call back into this fragment, which
 * updates the shared filter fields and page and then reloads. All requests carry one tag, so
 * forceCancel drops any in-flight page before a reload.
 */
package app.bazaar.list;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.androidnetworking.common.Priority;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.StringRequestListener;

import app.adapter.BazaarAdapter;
import app.bottomsheet.CategoryPickerSheet2;
import app.bottomsheet.LocationPickerSheet;
import app.network.response.BazaarResponse;

import app.recycler.animation.TranslateYAnimationAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarAddActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.RtlGridLayoutManager;
import ir.cyrofen.news.app.cyrofen.helper.ScrollVisibilityListener;
import ir.cyrofen.news.app.cyrofen.helper.loadmore.LoadMoreHelper;
import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemCategoryBaazar;
import ir.cyrofen.news.app.cyrofen.interfaces.OnSelectItemLocationBaazar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as click listener for its own views and as callback target for both picker
 * sheets, which is why it is passed as this to setData.
 */
public class BazaarListFragment extends Fragment implements View.OnClickListener, OnSelectItemLocationBaazar, OnSelectItemCategoryBaazar {
    /**
     * Used both as the log tag and as the network request tag; forceCancel(TAG) cancels every list
     * request this fragment has started.
     */
    private final static String TAG = BazaarListFragment.class.getSimpleName();
    private BroadcastReceiver nightModeReceiver;
    private View rootView;
    private RecyclerView recyclerView;
    private BazaarAdapter listAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Zero-based page index sent with every request. It is reset to 0 before each fresh load and
     * raised by one on each load-more.
     */
    private int page = 0;
    /**
     * A value above 0 means the filter is active and 0 means no filter. onSelectCategory keeps at
     * most one of categoryId, subCategoryId and parentSubCategoryId above 0.
     */
    private int categoryId;
    private int subCategoryId;
    private int parentSubCategoryId;
    /**
     * onSelectLocation keeps at most one of cityId and stateId above 0.
     */
    private int cityId;
    private int stateId;
    private TextView locationText;
    /**
     * Empty means no plan filter. The popup sets "all", "specials" or "text", and even "all" is
     * non-empty, so it still counts as a filter and routes loads to the filter endpoint.
     */
    private String planType = "";
    private ConstraintLayout typeLayout;
    private ConstraintLayout stateLayout;
    private ConstraintLayout categoryLayout;
    private TextView typeText;
    private TextView categoryText;
    /**
     * Set once the first load has been posted, so that becoming visible again does not refetch. onDestroyView
     * clears it.
     */
    private boolean initialized = false;
    /**
     * Looked up in the host activity, not in rootView, so the activity layout must hold
     * R.id.toolbar with a search_btn menu item for the tour's last step.
     */
    private Toolbar toolbar;

    /**
     * Replaced with the lists from a start response. They feed the two picker sheets and the
     * add-ad screen, and they stay empty until the first default-feed reply arrives.
     */
    private List<LocationBaazar> locations = new ArrayList<>();
    private List<CategoriesBazaar> categories = new ArrayList<>();
    /**
     * Rebuilt on every add-button click from the category titles that are not null.
     */
    private List<String> categoryNames = new ArrayList<>();

    private TextView addButton;
    private AppCompatImageView refreshEmptyImage;

    private LinearLayoutCompat expandLayout;
    /**
     * Mirrors whether expandLayout is expanded by the scroll listener, so collapse or expand runs
     * once per change of scroll direction rather than on every scroll event.
     */
    private boolean filterVisible = true;

    /**
     * Needs rootView already inflated, so it must run after inflate in onCreateView and before any
     * other method touches these fields.
     */
    private void initViews() {
        addButton = rootView.findViewById(R.id.fabAddBaazar);

        locationText = rootView.findViewById(R.id.myTextViewLight3);
        categoryText = rootView.findViewById(R.id.myTextViewLight7);
        typeText = rootView.findViewById(R.id.myTextViewLight8);
        stateLayout = rootView.findViewById(R.id.constraintLayoutState);
        typeLayout = rootView.findViewById(R.id.constraintLayoutType);
        categoryLayout = rootView.findViewById(R.id.constraintLayoutCategory);

        expandLayout = rootView.findViewById(R.id.expandLayoutItem);

        recyclerView = rootView.findViewById(R.id.recyclerViewListBaazae);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayoutListVideo);
        progressBar = rootView.findViewById(R.id.progressBarLoadMore);
        coordinatorLayout = rootView.findViewById(R.id.CoordinatorLayout);
        emptyLayout = rootView.findViewById(R.id.linerLayoutEmptyList);
        refreshEmptyImage = rootView.findViewById(R.id.refreshEmpty);
        refreshLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                R.color.gplus_color_3, R.color.gplus_color_4, R.color.deep_orange_A200);
        toolbar = getActivity().findViewById(R.id.toolbar);

    }


    /**
     * Hides the empty-state view, then posts params as form body fields at low priority under
     * this.TAG so that a later forceCancel can drop the request. The result arrives in
     * responseCallback.
     */
    private void requestList(String url, Map<String, String> params, StringRequestListener responseCallback) {
        emptyLayout.setVisibility(View.GONE);
        String TAG = this.TAG + "   getList: " + params;
        ANRequest.PostRequestBuilder restApi = AndroidNetworking.post(url);
        restApi.addBodyParameter(params);
        restApi.setPriority(Priority.LOW);
        restApi.setTag(this.TAG);
        restApi.build().getAsString(responseCallback);

    }

    /**
     * Always sends Package and page. "start" is added only when start is true or page is 0, and
     * each filter is added only when it is set. For example, with page 2, categoryId 5, cityId 0
     * and planType "", the map is {Package, page=2, Category=5}. On page 0 with start false, it
     * also carries start=false.
     */
    private Map<String, String> buildFilterParams(boolean start) {

        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("page", String.valueOf(page));
        if (start || page == 0)
            params.put("start", String.valueOf(start));

        String TAG = "" + "IdSubCategory: " + subCategoryId + "   ParentIdSubCategory: " + parentSubCategoryId + "   IdCategory: " + categoryId + "   IdCity: " + cityId + "   IdState: " + stateId + "   Plans: " + planType;

        if (parentSubCategoryId > 0) {
            params.put("ParentSubcategory", String.valueOf(parentSubCategoryId));
        }

        if (categoryId > 0) {
            params.put("Category", String.valueOf(categoryId));
        }

        if (subCategoryId > 0) {
            params.put("SubCategory", String.valueOf(subCategoryId));
        }

        if (cityId > 0) {
            params.put("City", String.valueOf(cityId));
        }

        if (stateId > 0) {
            params.put("State", String.valueOf(stateId));
        }

        if (!planType.equals("")) {
            params.put("Plan", planType);
        }
        return params;
    }

    /**
     * Holds the same paging fields as buildFilterParams plus a fixed news_id, with no filter
     * fields. The default feed is fetched with these.
     */
    private Map<String, String> buildPostsParams(boolean start) {

        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("page", String.valueOf(page));
        params.put("news_id", "2362");
        if (start || page == 0)
            params.put("start", String.valueOf(start));

        return params;
    }


    /**
     * Runs a one-time tour. The add-button hint is shown alone first, and the four-step filter and
     * search sequence starts when that hint is dismissed. The numbers passed to id(...) give the
     * order of the steps.
     */
    private void showHelperViews() {

        // The four steps below are non-cancelable, so the user must tap through each one before
        // the sequence finishes.
        final TapTargetSequence tourBuilder = new TapTargetSequence(getActivity());
        TapTarget[] sequence_metting = new TapTarget[4];
        sequence_metting[0] =
                TapTarget.forView(rootView.findViewById(R.id.constraintLayoutState),
                        "فیلتر آگهی ها براساس موقعیت",
                        "برای مشاهده آگهی های مربوط به شهر مورد نظر خود روی این بخش کلیک کنید.")
                        .cancelable(false)
                        .transparentTarget(true).id(1);
        sequence_metting[1] =
                TapTarget.forView(rootView.findViewById(R.id.constraintLayoutCategory),
                        "فیلتر آگهی ها براساس دسته بندی",
                        "برای مشاهده آگهی های مربوط به دسته مورد نظر خود روی این بخش کلیک کنید.")
                        .cancelable(false)
                        .transparentTarget(true).id(2);

        sequence_metting[2] =
                TapTarget.forView(rootView.findViewById(R.id.constraintLayoutType),
                        "فیلتر آگهی ها براساس نوع",
                        "برای مشاهده آگهی ها براساس نوع آنها روی این بخش کلیک کنید.")
                        .cancelable(false)
                        .transparentTarget(true).id(3);


        sequence_metting[3] = TapTarget
                .forToolbarMenuItem(toolbar, R.id.search_btn,
                        "جستجو آگهی",
                        "برای جستجو آگهی براساس عنوان روی این آیکون کلیک کنید. ")
                .cancelable(false).id(4);

        tourBuilder.targets(sequence_metting);

        // Only onSequenceFinish stores the shown flag. The cancel callback is empty, so a tour
        // that does not finish is offered again on a later start response.
        tourBuilder.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                G.getCacheHelper().setHelperShown(true);
            }

            @Override
            public void onSequenceStep(TapTarget target, boolean b) {
            }

            @Override
            public void onSequenceCanceled(TapTarget target) {

            }
        });

        // The description is wrapped in a SpannableString because this forView overload takes a
        // CharSequence description.
        String discriptionAddAdvertis = "برای ارسال رایگان آگهی های خود روی این آیکون کلیک کنید . آگهی های شما پس از بازبینی توسط مدیریت بازار زرند منتشر خواهند شد.";

        final SpannableString spannableString = new SpannableString(discriptionAddAdvertis);

        FragmentActivity activity = getActivity();
        TapTargetSequence finalTourBuilder = tourBuilder;
        // tintTarget(false) keeps the add button's own colours inside the highlight circle.
        TapTarget mSequenceShowcaseView = TapTarget.forView(rootView.findViewById(R.id.fabAddBaazar), "ثبت رایگان آگهی", spannableString)
                .cancelable(false)
                .tintTarget(false);

        // The add-button hint is shown first; the filter tour starts once it is dismissed
        TapTargetView.showFor(activity, mSequenceShowcaseView, new TapTargetView.Listener() {
            @Override
            public void onOuterCircleClick(TapTargetView view) {
                super.onOuterCircleClick(view);

            }

            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                // The four-step filter and search sequence starts from a tap on the add-button
                // target itself. onTargetDismissed is left empty.
                finalTourBuilder.start();

            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean wasDismissed) {
            }
        });

    }

    /**
     * Used after any filter change. It cancels in-flight pages, clears the list, and asks the
     * filter endpoint for page 0 with start false. The reply therefore skips the start branch: it
     * appends into the cleared adapter, or builds one if none exists yet. locations and categories
     * are not refreshed.
     */
    private void reloadFilteredList() {
        AndroidNetworking.forceCancel(TAG);
        refreshLayout.setRefreshing(true);
        progressBar.setVisibility(View.GONE);
        page = 0;
        progressBar.setVisibility(View.GONE);
        if (listAdapter != null) {
            listAdapter.clearBazaars();
            recyclerView.setVisibility(View.INVISIBLE);
        }
        Map<String, String> params = buildFilterParams(false);
        requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));
    }

    /**
     * start decides whether the reply refills the picker lists and rebuilds the adapter. type is
     * passed on to setupAdapter so that load-more keeps calling the same endpoint that produced
     * the first page.
     */
    private StringRequestListener createResponseListener(boolean start, String type) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "error onResponse : " + anError.getErrorDetail().toString());
                // A non-zero code is the HTTP status the server replied with. Code 0 is told apart
                // by its error detail below.
                if (anError.getErrorCode() != 0) {
                    G.showRetryDialog(getActivity(), "خطا در سرور( خطا " + anError.getErrorCode() + ")", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            // Retry repeats the same endpoint choice as the first load. On the
                            // posts branch, start is page == 0, so retrying page 0 rebuilds the
                            // adapter and retrying a later page appends to it.
                            if (parentSubCategoryId > 0 || categoryId > 0 || subCategoryId > 0 || cityId > 0 || stateId > 0 || !planType.equals("")) {
                                refreshLayout.setRefreshing(true);
                                Map<String, String> params = buildFilterParams(false);
                                requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));

                            } else {
                                refreshLayout.setRefreshing(true);

                                Map<String, String> params = buildPostsParams(page == 0);
                                requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(page == 0, "defult"));
                            }
                        }
                    });
                } else if (anError.getErrorDetail() != null) {
                    // A connection failure offers the same retry. A requestCancelledError, which
                    // forceCancel produces before every reload, falls through silently, so
                    // cancelling shows no dialog.
                    if (anError.getErrorDetail().equals("connectionError")) {
                        G.showRetryDialog(getActivity(), "خطا در اتصال اینترنت", false, new G.RetryCallback() {
                            @Override
                            public void onRetry() {
                                if (parentSubCategoryId > 0 || categoryId > 0 || subCategoryId > 0 || cityId > 0 || stateId > 0 || !planType.equals("")) {
                                    refreshLayout.setRefreshing(true);
                                    Map<String, String> params = buildFilterParams(false);
                                    requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));

                                } else {
                                    refreshLayout.setRefreshing(true);

                                    Map<String, String> params = buildPostsParams(page == 0);
                                    requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(page == 0, "defult"));
                                }


                            }
                        });
                    } else if (anError.getErrorDetail().equals("requestCancelledError")) {

                    }
                }
            }

            @Override
            public void onResponse(String response) {
                // The spinners are reset before parsing, so they stop even if parsing throws and
                // the catch below runs.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    BazaarResponse responseAllTopic = G.getGson().fromJson(response, BazaarResponse.class);

                    // The server's error flag is treated as "no posts on this page", not as a
                    // failure.
                    boolean isListEmpty = responseAllTopic.getError();
                    if (!isListEmpty) {
                        if (start) {
                            locations.clear();
                            categories.clear();
                            // categories becomes the top-level categories followed by the
                            // sub-categories in one list. This merged list is what both the
                            // category sheet and the add screen receive.
                            categories = responseAllTopic.getCategories();
                            categories.addAll(responseAllTopic.getSubCategories());
                            locations = responseAllTopic.getLocations();
                            // The filter bar is expanded, and the tour is offered, only for
                            // default-feed replies where both picker lists have entries. The tour
                            // call is wrapped because it resolves views and a toolbar menu item
                            // that may be absent.
                            if (!type.equals("filter") && !locations.isEmpty() && !categories.isEmpty()) {
                                expandLayout.setVisibility(View.VISIBLE);
                                G.expand(expandLayout);
                                if (!G.getCacheHelper().isHelperShown()) {
                                    try {
                                        showHelperViews();
                                    } catch (Exception e) {
                                        Log.e("log", "Exception helperView: " + e);
                                    }

                                }
                            }

                            // The reply's advertising fields go to the new adapter along with the
                            // first page of posts.
                            setupAdapter(responseAllTopic.getPosts(), type, responseAllTopic.getPicAdvertising(), responseAllTopic.getUrlAdvertising(), responseAllTopic.getActiveAdvertising());

                        } else if (listAdapter != null) {
                            listAdapter.addBazaars(responseAllTopic.getPosts());
                        } else if (page == 0) {
                            setupAdapter(responseAllTopic.getPosts(), type, responseAllTopic.getPicAdvertising(), responseAllTopic.getUrlAdvertising(), responseAllTopic.getActiveAdvertising());
                        }

                    }

                    // An empty first page shows the empty-state view and opens the filter bar so
                    // the user can change filters. An empty later page only leaves the existing
                    // list as it is.
                    if (isListEmpty && page == 0) {
                        expandLayout.setVisibility(View.VISIBLE);
                        G.expand(expandLayout);
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);

                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any parse failure or null inside the reply lands here and is shown to the
                    // user as a connection error with the same retry choice.
                    Log.e(TAG, "error onResponse : " + e);
                    G.showRetryDialog(getActivity(), "خطا در اتصال اینترنت", false, new G.RetryCallback() {
                        @Override
                        public void onRetry() {
                            if (parentSubCategoryId > 0 || categoryId > 0 || subCategoryId > 0 || cityId > 0 || stateId > 0 || !planType.equals("")) {
                                refreshLayout.setRefreshing(true);
                                Map<String, String> params = buildFilterParams(false);
                                requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));


                            } else {
                                refreshLayout.setRefreshing(true);

                                Map<String, String> params = buildPostsParams(page == 0);
                                requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(page == 0, "defult"));
                            }
                        }
                    });

                }
            }
        };
    }

    /**
     * Each call creates a new one-column layout manager and a new BazaarAdapter wrapped in the
     * translate animation adapter. It also attaches a new LoadMoreHelper, whose listener keeps the
     * type given here.
     */
    private void setupAdapter(List<Bazaar> bazaars, String type, String pic, String link, String active) {
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(G.getContext(), 1, RtlGridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new BazaarAdapter(getActivity(), pic, link, active);
        listAdapter.addBazaars(bazaars);

        TranslateYAnimationAdapter wrapperAdapter = new TranslateYAnimationAdapter(listAdapter, recyclerView);
        recyclerView.setAdapter(wrapperAdapter);

        new LoadMoreHelper().attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the params are built. From page 0, load-more requests page
                // 1 with start false, so its reply goes to addBazaars rather than rebuilding the
                // adapter.
                if (type.equals("filter")) {
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    Map<String, String> params = buildFilterParams(false);
                    requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));


                } else {
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    Map<String, String> params = buildPostsParams(false);
                    requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(false, "defult"));

                }
            }
        });


    }


    /**
     * Behaves like reloadFilteredList when a filter is set. Without filters it asks with start
     * true, so the reply also refreshes locations and categories and rebuilds the adapter.
     */
    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AndroidNetworking.forceCancel(TAG);
                page = 0;
                progressBar.setVisibility(View.GONE);
                if (listAdapter != null) {
                    listAdapter.clearBazaars();
                    recyclerView.setVisibility(View.INVISIBLE);
                }

                if (parentSubCategoryId > 0 || categoryId > 0 || subCategoryId > 0 || cityId > 0 || stateId > 0 || !planType.equals("")) {

                    Map<String, String> params = buildFilterParams(false);
                    requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));

                } else {

                    Map<String, String> params = buildPostsParams(true);

                    requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(true, "defult"));
                }

            }
        });
    }


    /**
     * Only builds the receiver. Registration happens in onResume and unregistration in onDestroyView and onDestroy, and the
     * action string must match the one the broadcast sender uses.
     */
    private void registerNightModeReceiver() {
        // Reapplies the background colours from the stored mode on each matching broadcast, then
        // asks the adapter to redraw its rows. The adapter may still be null before the first
        // reply, hence the check.
        nightModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("CyroFen.setNight")) {
                    if (G.getUserHelper().getMode()) {
                        recyclerView.setBackgroundColor(Color.BLACK);
                        coordinatorLayout.setBackgroundColor(Color.BLACK);
                    } else {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.colorBackgrand));
                        coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.colorBackgrand));
                    }

                    if (listAdapter != null) {
                        listAdapter.refresh();
                    }
                }
            }
        };
    }

    /**
     * Clears initialized and every filter, so the next created view loads the default feed from
     * page 0 again. It also cancels pending requests and stops night-mode broadcasts reaching the
     * discarded views.
     */
    @Override
    public void onDestroyView() {
        initialized = false;
        page = 0;
        AndroidNetworking.forceCancel(TAG);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(nightModeReceiver);
        stateId = 0;
        cityId = 0;
        subCategoryId = 0;
        parentSubCategoryId = 0;
        categoryId = 0;
        planType = "";
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Loads data once per view, the first time the fragment is reported visible. The work is
     * posted to G's handler instead of running inline, and it uses views from onCreateView, so
     * those must exist when it runs. The refresh listener is also installed only here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !initialized) {


            G.getHandler().post(new Runnable() {
                @Override
                public void run() {

                    setupRefreshListener();
                    if (parentSubCategoryId > 0 || categoryId > 0 || subCategoryId > 0 || cityId > 0 || stateId > 0 || !planType.equals("")) {

                        Map<String, String> params = buildFilterParams(false);
                        requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));
                    } else {

                        Map<String, String> params = buildPostsParams(true);
                        requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(true, "defult"));
                    }

                    // Set inside the posted task, so two visibility calls made before it runs
                    // would both post a load.
                    initialized = true;
                }
            });


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister calls in onDestroyView and onDestroy; any earlier registration is
        // removed first. The receiver is created in onCreateView, so it exists before this runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(nightModeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(nightModeReceiver, new IntentFilter(
                "CyroFen.setNight"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * All handled ids are wired in onCreateView. Ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshEmpty:

                // Retry from the empty state resets page and the list like a swipe refresh, and
                // also hides the empty view straight away.
                recyclerView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
                emptyLayout.setVisibility(View.GONE);
                page = 0;
                if (listAdapter != null) {
                    listAdapter.clearBazaars();
                }

                if (parentSubCategoryId > 0 || categoryId > 0 || subCategoryId > 0 || cityId > 0 || stateId > 0 || !planType.equals("")) {
                    Map<String, String> params = buildFilterParams(false);
                    requestList("https://www.news-portal.example/app-api/bazaar/getFilterList", params, createResponseListener(false, "filter"));

                } else {
                    Map<String, String> params = buildPostsParams(true);
                    requestList("https://www.news-portal.example/app-api/bazaar/readPosts", params, createResponseListener(true, "defult"));
                }

                break;

            case R.id.fabAddBaazar:
                // Logged-in users open the add screen with the category titles in a bundle and the
                // full category and location lists as parcelable extras. The casts assume those
                // lists are ArrayLists of Parcelable objects.
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), BazaarAddActivity.class);
                    categoryNames.clear();
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getCategory() != null) {
                            categoryNames.add(categories.get(i).getCategory());
                        }

                    }

                    Bundle args = new Bundle();
                    args.putSerializable("ARRAYLIST", (Serializable) categoryNames);
                    intent.putExtra("BUNDLE", args);

                    intent.putParcelableArrayListExtra("categories", (ArrayList<? extends Parcelable>) categories);
                    intent.putParcelableArrayListExtra("locations", (ArrayList<? extends Parcelable>) locations);

                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    // NEW_TASK is set on the login intent. It is started from the fragment, while
                    // the add screen is started from the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
                break;


            case R.id.constraintLayoutState:

                // Does nothing until a start reply has filled locations. The sheet reports back
                // through onSelectLocation.
                if (locations != null && !locations.isEmpty()) {
                    LocationPickerSheet locationPickerSheet = new LocationPickerSheet();
                    locationPickerSheet.setData(locations, this);
                    locationPickerSheet.show(getActivity().getSupportFragmentManager(), locationPickerSheet.getTag());
                }
                break;


            case R.id.constraintLayoutCategory:

                if (categories != null && !categories.isEmpty()) {
                    // The category sheet is shown through this fragment's manager in a new
                    // transaction, and it reports back through onSelectCategory.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    CategoryPickerSheet2 categoryPickerSheet = new CategoryPickerSheet2();
                    categoryPickerSheet.setData(categories, this);

                    categoryPickerSheet.show(ft, categoryPickerSheet.getTag());
                }
                break;


            case R.id.constraintLayoutType:
                // The popup is anchored to the type area. Picking an item updates the label from
                // the item title before planType is set.
                PopupMenu popup = new PopupMenu(getContext(), typeLayout);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        typeText.setText(item.getTitle());
                        // An item id not listed here leaves planType unchanged, yet the label
                        // still changes and the list still reloads.
                        switch (item.getItemId()) {
                            case R.id.action_type_all:
                                planType = "all";
                                break;

                            case R.id.action_type_specials:
                                planType = "specials";

                                break;

                            case R.id.action_type_text:
                                planType = "text";

                                break;
                        }
                        reloadFilteredList();


                        return true;
                    }
                });
                popup.inflate(R.menu.popup_menu_type_baazar);
                popup.show();
                break;
        }
    }


    /**
     * "all" means a top-level category and "parent_subcategory" means a parent sub-category. Any
     * other type is taken as a sub-category. The other two ids are zeroed each time, so picking
     * sub-category 12 sends only SubCategory=12.
     */
    @Override
    public void onSelectCategory(String type, String title, int id, int position) {

        categoryText.setText(title);
        if (type.equals("all")) {
            categoryId = id;
            subCategoryId = 0;
            parentSubCategoryId = 0;
        } else {
            if (type.equals("parent_subcategory")) {
                parentSubCategoryId = id;
                subCategoryId = 0;
                categoryId = 0;
            } else {
                subCategoryId = id;
                categoryId = 0;
                parentSubCategoryId = 0;
            }
        }

        reloadFilteredList();
    }

    /**
     * An unknown type leaves both ids unchanged but still updates the label and reloads.
     */
    @Override
    public void onSelectLocation(String type, String title, int id) {
        locationText.setText(title);

        String TAG = this.TAG + "   onSelectLocation: " + type + "  " + title + "  " + id;
        // Choosing a city clears the state and the reverse, so at most one location parameter is
        // sent.
        switch (type) {
            case "city":
                cityId = id;
                stateId = 0;
                break;
            case "state":
                stateId = id;
                cityId = 0;
                break;
            case "all":
                cityId = 0;
                stateId = 0;
                break;

        }
        reloadFilteredList();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The layout must contain every id that initViews looks up, or the later calls on those
        // fields fail.
        rootView = inflater.inflate(R.layout.fragment_main_divar, container, false);

        initViews();

        // The refresh spinner shows from creation until the first load, posted from
        // setUserVisibleHint, gets an answer.
        refreshLayout.setRefreshing(true);
        // The receiver object is built here; onResume registers it.
        registerNightModeReceiver();
        // The stored mode is applied once here, because the receiver only reacts to later
        // broadcasts.
        if (G.getUserHelper().getMode()) {
            recyclerView.setBackgroundColor(Color.BLACK);
            coordinatorLayout.setBackgroundColor(Color.BLACK);
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.colorBackgrand));
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.colorBackgrand));
        }

        // Invisible expand search
        G.collapse(expandLayout);

        // Collapsing the filter bar also turns off clicks on the three filter areas, so the hidden
        // views cannot open pickers. Expanding turns them back on.
        recyclerView.addOnScrollListener(new ScrollVisibilityListener() {
            @Override
            public void onHide() {
                if (filterVisible) {
                    G.collapse(expandLayout);
                    stateLayout.setClickable(false);
                    categoryLayout.setClickable(false);
                    typeLayout.setClickable(false);
                    filterVisible = false;
                }
            }

            @Override
            public void onShow() {
                if (!filterVisible) {

                    G.expand(expandLayout);
                    stateLayout.setClickable(true);
                    categoryLayout.setClickable(true);
                    typeLayout.setClickable(true);
                    filterVisible = true;
                }
            }
        });

        // The add button and the empty-state retry image share onClick with the filter areas,
        // which switches on the view id.
        stateLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        refreshEmptyImage.setOnClickListener(this);
        addButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels any request still tagged by this fragment, so no reply arrives after
        // destruction.
        AndroidNetworking.forceCancel(TAG);
        // Unregisters the receiver registered in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(nightModeReceiver);
        super.onDestroy();
    }
}
