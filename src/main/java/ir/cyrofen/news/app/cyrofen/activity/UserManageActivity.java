/*
 * Shows one list of the logged-in user's own content inside a ViewPager, picked by the
 * "myFragment" intent extra. The extra can be "images", "comments", "messages" or "ads". onCreate
 * binds the views first, then sets up the toolbar and pager, because both read the bound fields.
 * setupViewPager adds exactly one fragment for a recognised extra, or none otherwise, and sets the
 * toolbar title to the same label. Activity results are forwarded to every attached fragment so
 * the page can handle them.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.BazaarListFragment;
import app.fragment.CommentsFragment;
import app.fragment.ImagesFragment;
import app.fragment.MessageListFragment;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserManageActivity extends AppCompatActivity implements View.OnClickListener {

    private Bundle extras;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private AppCompatImageView backButton;
    private TextView titleView;

    @Override
    public void onClick(View v) {

    }

    /**
     * Must run before setupToolbar and setupViewPager, which use these fields.
     */
    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerManagerAccount);
        toolbar = (Toolbar) findViewById(R.id.toolBarManagerAccount);
        backButton = (AppCompatImageView) findViewById(R.id.imgBtnBackManagerAccount);
        titleView = (TextView) findViewById(R.id.titelToolbarManagerAccount);
    }

    /**
     * Closes the activity; used as the back button's click listener through a method reference.
     */
    private void onBackClicked(View view) {
        finish();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if setSupportActionBar did not install an action bar. The
        // default title is hidden because titleView shows the page label instead.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayShowTitleEnabled(false);

        backButton.setOnClickListener(this::onBackClicked);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // The intent must carry extras, since getString is called on the result. If myFragment is
        // missing or matches no branch, the adapter stays empty and the title text is left
        // unchanged.
        extras = getIntent().getExtras();

        // Objects.equals is null-safe, so a missing myFragment value simply fails every
        // comparison.
        if (Objects.equals(extras.getString("myFragment"), "images")) {
            tabPagerAdapter.addFragment(new ImagesFragment(), "تصاویر ارسالی");
            titleView.setText("تصاویر ارسالی");
        } else if (Objects.equals(extras.getString("myFragment"), "comments")) {
            tabPagerAdapter.addFragment(new CommentsFragment(), "نظرات");
            titleView.setText("نظرات");
        } else if (Objects.equals(extras.getString("myFragment"), "messages")) {
            tabPagerAdapter.addFragment(new MessageListFragment(), "پیام مردمی");
            titleView.setText("پیام مردمی");
        } else if (Objects.equals(extras.getString("myFragment"), "ads")) {
            tabPagerAdapter.addFragment(new BazaarListFragment(), "آگهی های ارسالی");
            titleView.setText("آگهی های ارسالی");
        }
        // All fragments are added before the adapter is attached, so the pager sees the final
        // count without a notify call.
        viewPager.setAdapter(tabPagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to each fragment the manager holds, so the page that started the
        // request can react to it.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_account);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Only checks login state on open; the rest of onCreate still runs in the same call.
        if (!G.getUserHelper().isLoggedIn())
            finish();
        bindViews();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayShowHomeEnabled(false);

        setupToolbar();
        setupViewPager(viewPager);
    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both so index i in one
     * matches index i in the other.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is expected to be below getCount; a larger value throws
            // IndexOutOfBoundsException from the list.
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
