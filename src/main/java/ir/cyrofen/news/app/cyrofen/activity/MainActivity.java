/*
 * Hosts the app's main screen: a four-page tab pager, a toolbar, and a navigation drawer whose
 * header reflects the login state and whose menu opens settings, account sections, social channels
 * and sharing. onCreate must run setupViews first, because every later step and listener uses the
 * view fields that bindViews fills. After that, onCreate posts a server update check, acts on any
 * launch extras and wires click handlers. onResume repaints the drawer for day or night mode and
 * re-registers the local login receiver, which onDestroy unregisters. Login changes reach the
 * header through refreshProfileUi, that receiver and onActivityResult.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.toast.CustomToast;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import app.adapter.FragmentTabsAdapter;
import ir.cyrofen.news.app.cyrofen.app.G;
import app.network.response.VersionResponse;
import app.bazaar.list.BazaarListFragment;
import app.bazaar.list.CategoryListFragment;
import app.bazaar.list.MediaFragment;
import app.bazaar.list.NewsFragment;
import ir.cyrofen.news.app.cyrofen.helper.font.FontLoader;
import ir.cyrofen.news.app.cyrofen.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * View fields stay null until onCreate calls setupViews, so no helper below may run before that.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * These three toolbar images are public, while the other views are private; onCreate attaches
     * the profile, search and website handlers to them.
     */
    public ImageView logoImage, searchButton, accountButton;
    public ImageView profileImage;
    private TabLayout tabLayout;//tabs
    private ViewPager viewPager;//view pager
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private View headerView;
    private NavigationView navigationView;
    private TextView loginSignupButton;
    private TextView phoneText;
    private TextView editAccountText;
    private TextView exitText;
    private LinearLayout exitLayout;
    private ImageView exitButton;

    private LinearLayout socialLayout;
    private ImageView aparatIcon;
    private ImageView instagramIcon;
    private ImageView telegramIcon;
    private ImageView eitaaIcon;
    private ImageView soroushIcon;
    private ImageView rubikaIcon;
    private TextView versionText;
    /**
     * Built once by createLoginReceiver in onCreate, which runs before the first onResume
     * registers it, so registration never receives a null receiver.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * Opens the login screen as a normal activity start, with no result requested and no extra
     * flags.
     */
    private void openLogin(View view) {
        Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Tries a web link restricted to one app package, so the channel opens in that app when it is
     * installed. Without the restriction the same link is started again, so any handler such as a
     * browser can take it.
     */
    private void openAparat(View v) {
        Uri webpage = Uri.parse("https://www.aparat.com/citynewsapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setPackage("com.aparat");

        // Checking first keeps startActivity from throwing ActivityNotFoundException when the
        // target package has no matching activity.
        if (isIntentResolvable(G.getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aparat.com/citynewsapp")));
        }

    }

    /**
     * Same app-first, web-fallback pattern as openAparat, for a different channel link and
     * package.
     */
    private void openInstagram(View v) {
        Uri webpage = Uri.parse("https://www.instagram.com/citynewsapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setPackage("com.instagram.android");

        if (isIntentResolvable(G.getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/citynewsapp")));
        }
    }

    /**
     * Same app-first, web-fallback pattern as openAparat, for another channel.
     */
    private void openTelegram(View v) {
        Uri webpage = Uri.parse("https://T.me/citynewsapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setPackage("org.telegram.messenger");

        if (isIntentResolvable(G.getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://T.me/citynewsapp")));
        }

    }

    /**
     * Same app-first, web-fallback pattern as openAparat, for another channel.
     */
    private void openEitaa(View v) {
        Uri webpage = Uri.parse("https://eitaa.com/citynewsapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setPackage("ir.eitta.messenger");

        if (isIntentResolvable(G.getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/citynewsapp")));

        }

    }

    /**
     * Same app-first, web-fallback pattern as openAparat. onCreate attaches it to soroushIcon.
     */
    private void openSplus(View v) {
        Uri webpage = Uri.parse("https://splus.ir/citynewsapp_ch");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setPackage("mobi.mmdt.ottplus");

        if (isIntentResolvable(G.getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://splus.ir/citynewsapp_ch")));

        }


    }

    /**
     * Drawer menu handler registered by setupNavigationListener. It closes the drawer, then starts
     * the activity, browser or chooser that matches the item id. Ids with no case only close the
     * drawer.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        // handle navigation
        drawerLayout.closeDrawers();
        // Making the item uncheckable stops the tapped entry from staying highlighted after the
        // drawer closes.
        item.setCheckable(false);
        switch (item.getItemId()) {
            case R.id.nav_policy:
                // First tries a browser-specific URI scheme. If no app handles it, startActivity
                // throws, and the catch opens the plain https link through a browser chooser.
                try {
                    Uri webpage = Uri.parse("googlechrome://navigate?url=" + "https://www.citynews.example/policy");
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.citynews.example/policy"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(i, "انتخاب مرورگر..."));
                }

                break;
            case R.id.nav_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.nav_contact:
                startActivity(new Intent(MainActivity.this, ContactActivity.class));
                break;
            // The comments, ads, messages and images items share one rule. A logged-in user
            // reaches UserManageActivity, and the "myFragment" extra picks the section; anyone
            // else is sent to the login screen.
            case R.id.nav_comments:
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UserManageActivity.class);
                    intent.putExtra("myFragment", "comments");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.nav_ads:
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UserManageActivity.class);
                    intent.putExtra("myFragment", "ads");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.nav_messages:
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UserManageActivity.class);
                    intent.putExtra("myFragment", "messages");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case R.id.nav_images:
                if (G.getUserHelper().isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UserManageActivity.class);
                    intent.putExtra("myFragment", "images");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            // Shares a fixed text with a store link through the system chooser, as plain text.
            case R.id.nav_share_app:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n \uD83D\uDD3B با اپلیکیشن خبری نوای شهر در سریعترین زمان باخبر شوید \n" + "https://cafebazaar.ir/app/YOUR_PACKAGE_NAME/?l=fa");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"));
                break;
        }
        // Returning true for every id tells NavigationView the selection was handled.
        return true;
    }

    /**
     * Used as the toolbar navigation action, so that icon finishes this activity instead of
     * toggling the drawer.
     */
    private void closeActivity(View view) {
        finish();
    }

    /**
     * Switches the drawer header between its logged-in and logged-out layouts, using G's user
     * helper as the only source of state. It runs from onCreate, after logout, after login
     * broadcasts and on result code 1.
     */
    private void refreshProfileUi() {
        if (G.getUserHelper().isLoggedIn()) {
            User user = G.getUserHelper().getUser();
            String image = user.getImage();

            loginSignupButton.setVisibility(View.GONE);
            exitLayout.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            editAccountText.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);

            phoneText.setText(user.getPhone());
            // A remote image is loaded only if it is non-null, non-empty and not the literal text
            // "null". Any other value falls back to the bundled default avatar.
            if (image != null && !image.equals("null") && !image.isEmpty()) {
                Glide.with(MainActivity.this).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
            } else {
                Glide.with(MainActivity.this).load(R.drawable.default_avatar).into(profileImage);

            }

        } else {
            // The logged-out branch only hides the profile image and does not reset it, so the
            // last loaded picture stays in the view.
            loginSignupButton.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            editAccountText.setVisibility(View.GONE);
            profileImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the listener for checkUpdate. The server reply is parsed into VersionResponse, and
     * the version and force fields decide whether a forced dialog, an optional dialog or no dialog
     * is shown.
     */
    private StringRequestListener createUpdateCallback() {
        return new StringRequestListener() {

            // Opens the update link through a browser chooser and then dismisses the dialog that
            // was clicked. openOptionalDownloadLink does the same for the optional dialog.
            private void openDownloadLink(VersionResponse updateInfo, SweetAlertDialog clickedDialog) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getLink()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(Intent.createChooser(intent, "انتخاب مرورگر..."));
                clickedDialog.dismissWithAnimation();
            }

            private void openOptionalDownloadLink(VersionResponse updateInfo, SweetAlertDialog clickedDialog) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getLink()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(Intent.createChooser(intent, "انتخاب مرورگر..."));
                clickedDialog.dismissWithAnimation();
            }


            @Override
            public void onResponse(String response) {
                try {
                    // With no current activity there is nothing to attach a dialog to, so the
                    // reply is dropped.
                    if (G.getCurrentActivity() != null) {
                        VersionResponse updateInfo = G.getGson().fromJson(response, VersionResponse.class);
                        if (!updateInfo.getError()) {
                            // A forced update needs version greater than 30 and force equal to 1.
                            // For example, version 31 with force 1 shows this dialog, and version
                            // 30 shows nothing for any force value.
                            if (updateInfo.getVersion() > 30 && updateInfo.getForce() == 1) {
                                // app requirement
                                SweetAlertDialog pDialog = new SweetAlertDialog(G.getCurrentActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitle("\u0646\u0633\u062e\u0647 \u062c\u062f\u064a\u062f \u0646\u0648\u0627\u06cc \u0634\u0647\u0631 \u0631\u0633\u064a\u062f");
                                pDialog.setContentText("\u0646\u0635\u0628 \u0627\u064a\u0646 \u0646\u0633\u062e\u0647 \u0627\u062c\u0628\u0627\u0631\u06cc \u0627\u0633\u062a!");
                                pDialog.setConfirmText("دانلود");
                                pDialog.setConfirmClickListener(sweetAlertDialog -> {
                                    openDownloadLink(updateInfo, sweetAlertDialog);
                                });
                                pDialog.setCancelText("خروج");
                                // Cancelling a forced update finishes the current activity, so the
                                // user can only download or leave.
                                pDialog.showCancelButton(true).setCancelClickListener(sweetAlertDialog -> {
                                    G.getCurrentActivity().finish();
                                    sweetAlertDialog.dismissWithAnimation();
                                });

                                // Non-cancelable, so back presses and outside taps cannot dismiss
                                // the dialog without choosing a button.
                                pDialog.setCancelable(false);
                                pDialog.show();
                            } else if (updateInfo.getVersion() > 30 && updateInfo.getForce() == 0) {

                                // Optional update: version greater than 30 and force equal to 0.
                                // Here cancel just dismisses the dialog, and force values other
                                // than 0 or 1 show nothing.
                                SweetAlertDialog pDialog = new SweetAlertDialog(G.getCurrentActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitle("\u0646\u0633\u062e\u0647 \u062c\u062f\u064a\u062f \u0646\u0648\u0627\u06cc \u0634\u0647\u0631 \u0631\u0633\u064a\u062f!");
                                pDialog.setConfirmText("دانلود");

                                pDialog.setConfirmClickListener(sweetAlertDialog -> {
                                    openOptionalDownloadLink(updateInfo, sweetAlertDialog);
                                });

                                pDialog.setCancelText("خروج");
                                pDialog.showCancelButton(true).setCancelClickListener(SweetAlertDialog::dismissWithAnimation);

                                pDialog.setCancelable(false);
                                pDialog.show();
                            }


                        }
                    }
                } catch (Exception ignored) {
                }

            }

            // Network failures are ignored, so the user sees nothing when the check fails.
            @Override
            public void onError(ANError anError) {

            }
        };
    }

    /**
     * Day-mode palette for the drawer: black item text, icons, login and exit text, exit icon tint
     * and phone number.
     */
    private void applyDarkTextColors() {

        // A single empty state set matches every state, so this list yields one color for pressed,
        // checked and normal items alike.
        ColorStateList drawerColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                Color.BLACK
        }
        );
        ColorStateList iconColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                Color.BLACK
        }
        );
        navigationView.setItemTextColor(drawerColor);
        navigationView.setItemIconTintList(iconColor);

        loginSignupButton.setTextColor(Color.BLACK);
        exitText.setTextColor(Color.BLACK);
        // setImageTintList exists only from API 21, so older devices keep the default exit icon
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitButton.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        }

        phoneText.setTextColor(Color.BLACK);

    }

    /**
     * Night-mode counterpart of applyDarkTextColors, painting the same views white.
     */
    private void applyLightTextColors() {

        ColorStateList drawerColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                Color.WHITE
        }
        );
        ColorStateList iconColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                Color.WHITE
        }
        );
        navigationView.setItemTextColor(drawerColor);
        navigationView.setItemIconTintList(iconColor);

        loginSignupButton.setTextColor(Color.WHITE);
        exitText.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }

        phoneText.setTextColor(Color.WHITE);

    }

    /**
     * Registers onNavigationItemSelected and clears item backgrounds and selection, so no menu
     * entry shows a selected look. onCreate calls it twice with the same result.
     */
    @SuppressLint("NonConstantResourceId")
    private void setupNavigationListener() {

        // A transparent item background removes the default highlight drawn behind drawer entries.
        navigationView.setItemBackgroundResource(R.color.transparent);
        navigationView.setSelected(false);
        navigationView.dispatchSetSelected(false);

        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);

    }

    /**
     * Replaces the title of each of the four tabs with an inflated TextView that carries the label
     * and an icon above it. The labels match the ones setupViewPager gives the adapter.
     */
    private void setupTabs(){
        Drawable newsIcon = AppCompatResources.getDrawable(this, R.drawable.ic_tab_newspaper);
        Drawable nationIcon = AppCompatResources.getDrawable(this, R.drawable.ic_tab_domain);
        Drawable multimediaIcon = AppCompatResources.getDrawable(this, R.drawable.ic_tab_windows);
        Drawable servicesIcon = AppCompatResources.getDrawable(this, R.drawable.ic_tab_pay);

        TextView newsTabTextView = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab_main, null);
        newsTabTextView.setText("اخبار جدید");
        newsTabTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, newsIcon, null, null);
        // getTabAt returns null until setupViewPager links the pager, so this requireNonNull
        // throws if the call order in setupViews changes.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(newsTabTextView);

        TextView nationTabTextView = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab_main, null);
        nationTabTextView.setText("دنیای خبر");
        nationTabTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, nationIcon, null, null);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(nationTabTextView);

        TextView multimediaTabTextView = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab_main, null);
        multimediaTabTextView.setText("چند رسانه ای");
        multimediaTabTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, multimediaIcon, null, null);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(multimediaTabTextView);

        TextView servicesTabTextView = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_tab_main, null);
        servicesTabTextView.setText("آگهی و نیازمندیها");
        servicesTabTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, servicesIcon, null, null);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(servicesTabTextView);
    }

    /**
     * Installs the toolbar as the action bar without a title text.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        // Replaces any navigation click listener set on the toolbar earlier, including the one
        // from the drawer toggle in bindViews, so the icon calls closeActivity.
        toolbar.setNavigationOnClickListener(view -> closeActivity(view));
    }

    /**
     * The receiver reacts to two local actions. "CyroFen.loginComplete" redraws the header through
     * refreshProfileUi, and "CyroFen.loginExit" sets the logged-out layout and the default avatar.
     */
    private void createLoginReceiver(){

        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("CyroFen.loginComplete")) {
                    refreshProfileUi();
                }
                // Unlike refreshProfileUi's logged-out branch, this keeps the profile image
                // visible and loads the default avatar into it.
                if (intent.getAction().equals("CyroFen.loginExit")) {
                    loginSignupButton.setVisibility(View.VISIBLE);
                    phoneText.setVisibility(View.GONE);
                    editAccountText.setVisibility(View.GONE);
                    exitLayout.setVisibility(View.GONE);
                    Glide.with(MainActivity.this).load(R.drawable.default_avatar).into(profileImage);
                }
            }
        };
    }

    /**
     * Fixed order: views are bound, the pager creates the tabs, the tabs get custom views and
     * fonts, then the toolbar is set up. setupTabs needs the tabs that setupViewPager creates.
     */
    private void setupViews(){

        bindViews();
        setupViewPager();
        setupTabs();
        // Font styling depends on the TabLayout's internal child layout, so any cast or lookup
        // failure is ignored and the tabs keep their default text.
        try{
            styleTabFonts();
        } catch (Exception ignored){
        }
        setupToolbar();
    }

    /**
     * Fragment order fixes the pager positions: 0 news, 1 categories, 2 media, 3 listings.
     * setupTabs and openSearch both depend on these indexes.
     */
    private void setupViewPager(){

        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());

        adapter.addFragment(new NewsFragment(), "اخبار جدید");
        adapter.addFragment(new CategoryListFragment(), "دنیای خبر");
        adapter.addFragment(new MediaFragment(), "چند رسانه ای");
        adapter.addFragment(new BazaarListFragment(), "آگهی و نیازمندیها");
        viewPager.setAdapter(adapter);
        // Linking the tab layout creates one tab per adapter page, which setupTabs then restyles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Walks the TabLayout's view tree two levels deep and restyles every TextView it meets
     * directly inside a tab view.
     */
    private void styleTabFonts(){

        // Child 0 of the TabLayout is taken to be the strip holding the tab views. The casts throw
        // if that layout differs, and setupViews catches the exception.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabViewChild = (ViewGroup) vg.getChildAt(j);
            int tabChildrenCount = tabViewChild.getChildCount();
            for (int i = 0; i < tabChildrenCount; i++) {
                View tabViewChildChild = tabViewChild.getChildAt(i);
                if (tabViewChildChild instanceof TextView) {
                    TextView tabTextView = ((TextView) tabViewChildChild);
                    tabTextView.setTypeface(FontLoader.getInstance(G.getContext(), "fonts/IRAN-Sans-Bold.ttf").getTypeface(), Typeface.NORMAL);
                    // setTextSize with a single float uses scaled pixels, so 8 here means 8sp.
                    tabTextView.setTextSize(8);
                }
            }
        }
    }

    /**
     * Posts the app package name to the update endpoint as a form body, and createUpdateCallback
     * handles the reply.
     */
    private void checkUpdate(){

        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.citynews.example/app-api/main/checkUpdate");
        request.addBodyParameter(buildUpdateParams());
        request.setPriority(Priority.LOW);
        // The "UPDATE" tag lets onDestroy cancel this request if the activity is destroyed before
        // the reply arrives.
        request.setTag("UPDATE");

        request.build().getAsString(createUpdateCallback());
    }

    /**
     * Looks up every view used elsewhere in the activity. It must run before any listener, color
     * or visibility call touches these fields.
     */
    private void bindViews(){

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Passing the toolbar lets the toggle draw its drawer indicator there, and syncState
        // aligns that indicator with the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();
        logoImage = (ImageView) findViewById(R.id.logo);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        accountButton = (ImageView) findViewById(R.id.account_btn);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        navigationView = (NavigationView) findViewById(R.id.navigation_drawer);
        headerView = navigationView.getHeaderView(0);
        exitLayout = (LinearLayout) headerView.findViewById(R.id.exit_layout);
        exitText = (TextView) headerView.findViewById(R.id.exit_text);
        exitButton = (ImageView) headerView.findViewById(R.id.exit_btn);
        profileImage = (ImageView) headerView.findViewById(R.id.img_profile);
        loginSignupButton = (TextView) headerView.findViewById(R.id.login_signup_btn);
        phoneText = (TextView) headerView.findViewById(R.id.phone);
        editAccountText = (TextView) headerView.findViewById(R.id.edit_account);


        // The social icons and version label live in the action view of the nav_log_version menu
        // item, not in the header, so each lookup goes through that item.
        socialLayout = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.social_layout);
        aparatIcon = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_aparat);
        instagramIcon = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_instagram);
        telegramIcon = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_telegram);
        eitaaIcon = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_eitaa);
        soroushIcon = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_soroush);
        rubikaIcon = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.nav_rubika);
        versionText = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.version);

    }

    /**
     * The only parameter is "Package", holding this app's package name, which the server uses to
     * choose the version record.
     */
    private Map<String, String> buildUpdateParams(){

        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        return params;
    }

    /**
     * Scans the extras for an "action" key and acts on the first value it recognises, then stops.
     * Extras without a known action, and a null intent or bundle, do nothing.
     */
    private void handleIntentExtras(Intent intent) {

        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                String value = intent.getExtras().getString(key);
                // PostActivity and BazaarPostActivity both receive the incoming "news_id" extra
                // unchanged.
                if (key.equals("action") && value.equals("PostActivity")) {
                    Intent i = new Intent(MainActivity.this, PostActivity.class);
                    i.putExtra("news_id", intent.getExtras().getString("news_id"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                } else if (key.equals("action") && value.equals("BazaarPostActivity")) {
                    Intent i = new Intent(MainActivity.this, BazaarPostActivity.class);
                    i.putExtra("news_id", intent.getExtras().getString("news_id"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                } else if (key.equals("action") && value.equals("ActionUrl")) {
                    String url = intent.getExtras().getString("url");
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(openUrlIntent, "انتخاب مرورگر..."));
                    // After sending a url to the browser chooser, this activity finishes, so back
                    // from the browser does not return here.
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Returns true when at least one activity can handle the intent, counting only matches that
     * accept the default category.
     */
    private boolean isIntentResolvable(Context c, Intent intent) {
        PackageManager packageManager = c.getPackageManager();
        List resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Result code 1 redraws the header through refreshProfileUi. Result code 102 applies the
     * logged-out layout directly, the same way the "CyroFen.loginExit" broadcast does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            refreshProfileUi();
        }
        if (resultCode == 102) {
            // user logout
            loginSignupButton.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.GONE);
            editAccountText.setVisibility(View.GONE);
            exitLayout.setVisibility(View.GONE);
            Glide.with(MainActivity.this).load(R.drawable.default_avatar).into(profileImage);
        }
    }

    /**
     * Time of the last back press in milliseconds. Starting at 0 means the first press always
     * counts as a first tap.
     */
    private long lastBackPressTime = 0;

    /**
     * Clears the logged-in flag, lets the user helper log out, then redraws the header so it shows
     * the login button.
     */
    private void onLogoutClick(View view) {
        G.getUserHelper().setLoggedIn(false);
        G.getUserHelper().logout();
        refreshProfileUi();
    }

    private void openProfileImageEdit(View view) {
        Intent intent = new Intent(this, UserEditActivity.class);
        startActivity(intent);
    }

    private void openRubika(View view) {
        Uri webpage = Uri.parse("https://rubika.ir/citynewsapp_ir");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.setPackage("app.rbmain.a");

        if (isIntentResolvable(G.getContext(), intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://rubika.ir/citynewsapp_ir")));

        }
    }

    /**
     * A logged-in user sees their own profile, selected by the "user_id" extra; anyone else is
     * sent to login.
     */
    private void openUserProfile(View view) {
        if (G.getUserHelper().isLoggedIn()) {
            Intent intent = new Intent(this, UserViewActivity.class);
            intent.putExtra("user_id", G.getUserHelper().getUserId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Search scope follows the visible pager page from setupViewPager. Pages 0 and 1 search
     * everything, page 2 searches media and galleries, and page 3 opens the listings search. Other
     * positions do nothing.
     */
    private void openSearch(View view) {
        switch (viewPager.getCurrentItem()) {
            case 0:
            case 1:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("type", "all");
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra("type", "media_and_gallery");
                startActivity(intent);
                break;
            case 3:
                startActivity(new Intent(this, SearchBazaarActivity.class));
                break;
        }
    }

    /**
     * Same browser-scheme attempt and chooser fallback as the policy item in
     * onNavigationItemSelected, pointed at the site root.
     */
    private void openWebsite(View view) {
        try {
            Uri webpage = Uri.parse("googlechrome://navigate?url=" + "https://www.citynews.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.citynews.example/"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(i, "انتخاب مرورگر..."));
        }
    }

    private void openPhoneEdit(View view) {
        Intent intent = new Intent(this, UserEditActivity.class);
        startActivity(intent);
    }

    private void openEditAccount(View view) {
        Intent intent = new Intent(this, UserEditActivity.class);
        startActivity(intent);
    }

    /**
     * Closes an open drawer, then applies a double-press rule. For example, a press at 5000 ms
     * after one at 0 shows the toast and stores 5000, and a press at 5600 is within 1000 ms, so it
     * reaches super.onBackPressed.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {//navigation drawer will close
            drawerLayout.closeDrawer(Gravity.START);
        }

        if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            CustomToast.makeError(getBaseContext(), "برای خروج از برنامه دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
        }

        // Updated on every press, so the one-second window always measures from the latest press.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Forwarding the change keeps the drawer toggle's indicator drawn correctly after rotation and
     * other configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the screen in a fixed order. setupViews runs before any field is used, then come the
     * update check, launch extras, action bar, click handlers, the header state and the login
     * receiver. Day or night colors are applied last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupViews();
        //check update
        G.getHandler().post(() -> checkUpdate());
        // The update check was posted rather than run inline, so it starts after onCreate returns,
        // when this activity has already been handed to G.
        G.setActivity(this);
        //handle extras
        handleIntentExtras(getIntent());

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        exitLayout.setOnClickListener(this::onLogoutClick);
        profileImage.setOnClickListener(this::openProfileImageEdit);
        phoneText.setOnClickListener(this::openPhoneEdit);
        editAccountText.setOnClickListener(this::openEditAccount);
        loginSignupButton.setOnClickListener(view -> openLogin(view));

        aparatIcon.setOnClickListener(this::openAparat);
        instagramIcon.setOnClickListener(this::openInstagram);
        telegramIcon.setOnClickListener(this::openTelegram);
        eitaaIcon.setOnClickListener(this::openEitaa);
        soroushIcon.setOnClickListener(this::openSplus);
        rubikaIcon.setOnClickListener(this::openRubika);
        // The version label is a fixed string, not read from the package info.
        versionText.setText("نسخه برنامه: 3.0.0");

        setupNavigationListener();


        accountButton.setOnClickListener(this::openUserProfile);
        searchButton.setOnClickListener(this::openSearch);
        logoImage.setOnClickListener(this::openWebsite);

        refreshProfileUi();

        setupNavigationListener();

        createLoginReceiver();

        // getMode true means night mode, which uses the light text palette. onResume applies the
        // full theme again, including backgrounds.
        if (G.getUserHelper().getMode()) {
            // night mode
            applyLightTextColors();
        } else {
            // day mode
            applyDarkTextColors();
        }

    }

    /**
     * Cancels pending requests by tag, including the "UPDATE" check, and removes the login
     * receiver before the activity is torn down.
     */
    @Override
    protected void onDestroy() {

        AndroidNetworking.cancel(TAG);
        AndroidNetworking.cancel("CHECK");
        AndroidNetworking.cancel("UPDATE");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver); // unregister login receiver
        super.onDestroy();
    }

    /**
     * Launch extras that arrive on an existing instance go through the same handling that onCreate
     * gives the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent);
    }

    /**
     * The drawer toggle gets first chance at the item. Item id 1 is consumed with no action, and
     * everything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //toggle nav drawer on selecting action bar app icon/title
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == 1) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Repaints the drawer for the current day or night mode each time the screen returns, so a
     * mode change made in settings shows up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against onResume running before setupViews has bound the
        // navigation view.
        if (navigationView != null) {
            if (G.getUserHelper().getMode()) {
                // night mode
                applyLightTextColors();
                navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color_n));
                socialLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
                loginSignupButton.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item_night));
                // This runs after applyLightTextColors, so this color replaces the white that
                // method gave the login button.
                loginSignupButton.setTextColor(ContextCompat.getColor(this, R.color.date_night));
                versionText.setTextColor(ContextCompat.getColor(this, R.color.date_night));
            } else {
                // day mode
                applyDarkTextColors();
                navigationView.setBackgroundColor(Color.WHITE);
                socialLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
                loginSignupButton.setBackground(ContextCompat.getDrawable(this, R.drawable.curve_shape_show_news_item));
                loginSignupButton.setTextColor(ContextCompat.getColor(this, R.color.date));
                versionText.setTextColor(ContextCompat.getColor(this, R.color.date));
            }
        }


        // The receiver is registered on every resume, after the earlier registration is removed;
        // LocalBroadcastManager keeps one entry per receiver and adds the second filter to it, so
        // both actions reach the same onReceive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("CyroFen.loginComplete")); // register login receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("CyroFen.loginExit")); // register login receiver

    }

    /**
     * Closes the drawer when the screen leaves view, so it is closed when the user returns.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onStop() {
        super.onStop();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {//if navigation drawer is open will close
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Passes permission results to PermissionRequester, which matches them to its pending requests
     * by request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
    }
}
