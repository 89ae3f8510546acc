/*
 * Shows the news of one category in tabs. A TabsPagerAdapter fills the ViewPager, the TabLayout is
 * linked to it, and the toolbar title is built from the "TitelCat" intent extra. The search icon
 * opens SearchActivity with the category id and title, the type "post", and the selected tab's
 * index. The back button and the toolbar's navigation both close the screen.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import ir.cyrofen.app.R;

public class ActivityMainCategories extends AppCompatActivity implements View.OnClickListener {


    private TabLayout tabLayout;

    private TextView titleText;

    private ViewPager viewPager;

    private Toolbar toolbar;

    private AppCompatImageButton backButton;

    public ImageView searchIcon;

    /**
     * Read from the intent extras. Both stay null when the activity is started without extras, and
     * are then passed to search as null.
     */
    public String categoryId, categoryTitle;

    /**
     * Must run after setContentView so that findViewById can find the views.
     */
    private void init()
    {
        tabLayout = findViewById(R.id.tabLayoutAllNews);
        titleText = findViewById(R.id.titelToolbarAllNews);
        viewPager = findViewById(R.id.viewPagerAllNews);
        toolbar = findViewById(R.id.toolBarAllNews);
        backButton = findViewById(R.id.imgBtnAllNews);
        searchIcon = findViewById(R.id.imgSearch);
    }


    private void initViewPager() {
        // Clears any existing tabs before linking. setupWithViewPager then builds the tabs from
        // the adapter's pages.
        tabLayout.removeAllTabs();
        final TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(tabsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_categories);
        init();
        initViewPager();

        // The toolbar must become the action bar before getSupportActionBar is used. Otherwise
        // that call returns null and the next line would fail.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backButton.setOnClickListener(view -> onBackButtonClick(view));
        toolbar.setNavigationOnClickListener(view -> onNavigateUpClick(view));
        searchIcon.setOnClickListener(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
            categoryTitle = bundle.getString("TitelCat");
            // The title is a fixed prefix followed by the category title extra, which shows as
            // "null" when that extra is missing.
            titleText.setText("\u062e\u0628\u0631 \u0647\u0627\u06cc "+ bundle.getString("TitelCat"));
        }
    }

    private void onNavigateUpClick(View view) {
        finish();
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the search icon is registered with this listener.
        if (view.getId() == R.id.imgSearch) {
            Intent searchIntent = new Intent(ActivityMainCategories.this, SearchActivity.class);
            searchIntent.putExtra("category_id",categoryId);
            searchIntent.putExtra("TitelCat",categoryTitle);
            searchIntent.putExtra("type","post");
            // The selected tab's index is sent under the "sort" key, so the open tab decides the
            // value SearchActivity receives.
            searchIntent.putExtra("sort",viewPager.getCurrentItem());
            startActivity(searchIntent);

        }
    }
}
