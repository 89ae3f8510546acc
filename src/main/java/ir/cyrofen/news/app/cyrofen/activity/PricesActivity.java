/*
 * Hosts three price pages (gold, currency and car prices) in a view pager, with icon tabs under a
 * custom toolbar. setupUi wires things in a fixed order. First the views are bound, then the pager
 * and its adapter are created and linked to the tab layout, then the toolbar and buttons get
 * listeners, and only after that are icons set on the tabs that the link created. The floating
 * button's clicks go to this activity, which forwards them to the page currently showing if that
 * page implements FabButtonClickThree.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import app.adapter.TabFragmentAdapter;
import app.fragment.CarPricesFragment;
import app.fragment.CurrencyFragment;
import app.fragment.GoldFragment;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.interfaces.FabButtonClickThree;

public class PricesActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PricesActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private AppCompatImageButton backButton;

    private AppCompatImageView infoButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prices);
        setupUi();
        // Fonts are applied only after setupUi has created the tab views. Any failure while
        // walking the tab hierarchy is logged, and the tabs keep their default font.
        try {
            applyFonts();
        } catch (Exception e) {
            Log.e(TAG, "Exception: ");
        }
        // The toolbar title comes from the optional "TitelCat" extra; without extras it keeps the
        // layout's text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toolbarTitle.setText(extras.getString("TitelCat"));
        }
    }

    /**
     * Applies the app font to the text views of the tab titles.
     */
    private void applyFonts() {
        // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab. The
        // casts throw if the hierarchy has a different shape, and onCreate catches that.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontLoader
                            .getInstance(G.getContext(), "fonts/IRAN-Sans.ttf").getTypeface(), Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Initialize view references.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.back_btn);
        infoButton = findViewById(R.id.info_btn);
        // The floating button is routed to this activity's onClick, which forwards the tap to the
        // visible page.
        findViewById(R.id.fab).setOnClickListener(this);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    /**
     * Setup drawable icons for each tab.
     */
    private void setupTabIcons() {
        // Indexes 0 to 2 follow the order of the addFragment calls in setupViewPager. The tabs
        // exist only after setupWithViewPager, so this must run after it or getTabAt returns null.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_coins);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_money);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_car);
    }

    /**
     * Setup listeners and UI actions.
     */
    private void setupListeners() {
        // Make the toolbar act as the action bar so we can modify it
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null here.
        // Hiding its title leaves the custom title view as the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog pDialog = new SweetAlertDialog(PricesActivity.this, 3);
                pDialog.setTitle("منبع");
                pDialog.setContentText("طلا و ارز (tgju.org) \n" + "خودرو (سایت دیوار)");
                pDialog.setConfirmText("متوجه شدم");
                pDialog.show();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The order matters: views must be bound first, and the tab icons need the tabs that
     * setupViewPager creates.
     */
    private void setupUi() {
        initViews();
        setupViewPager();
        setupListeners();
        setupTabIcons();
    }

    /**
     * Fills the view pager with the gold, currency and car price pages.
     */
    private void setupViewPager() {
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), this);
        GoldFragment goldFragment = new GoldFragment();
        CurrencyFragment currencyFragment = new CurrencyFragment();
        CarPricesFragment carPricesFragment = new CarPricesFragment();
        // Pages are added in tab order, and setupTabIcons relies on that order.
        adapter.addFragment(goldFragment, "طلا");
        adapter.addFragment(currencyFragment, "ارز");
        adapter.addFragment(carPricesFragment, "خودرو");
        viewPager.setAdapter(adapter);
        // Linking rebuilds the tab layout's tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The floating button's click goes to the page showing, when that page handles it.
        Object page = viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        // Pages that do not implement the interface simply ignore the tap.
        if (page instanceof FabButtonClickThree) ((FabButtonClickThree) page).onFabClickedThree();
    }
}
