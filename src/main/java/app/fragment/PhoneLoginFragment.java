/*
 * Collects a mobile number for the first login step, checks its shape on the device, and posts it
 * with the package name, the app signature hashes and the device id to a register endpoint.
 * onCreateView builds a non-cancelable progress dialog, binds the views, sets up the toolbar and
 * listeners, and picks a day or night background. The login button leads to submitPhone, which
 * shows the dialog and sends the request. The response listener always closes the dialog and, when
 * the parsed body reports no error, replaces the container with VerifyCodeFragment carrying the
 * number.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.network.response.LikeResponse;
import app.toast.CustomToast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.SnackbarHelper;
import ir.cyrofen.news.app.cyrofen.helper.FixAppBarLayoutBehavior;
import ir.cyrofen.news.app.cyrofen.helper.AppSignature;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click and app-bar offset listener, so one onClick switch serves both buttons and
 * one callback drives the collapsed title.
 */
public class PhoneLoginFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Used both as the log tag and as the request tag in sendRegisterRequest, so this screen's
     * requests share one tag in the networking library.
     */
    private final static String TAG = PhoneLoginFragment.class.getSimpleName();

    private View rootView;

    private FrameLayout frameLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppCompatImageView backButton;
    private TextView titleToolbar;
    private EditText phoneInput;
    private TextView loginButton;
    private FragmentManager fragmentManager;

    /**
     * Set by submitPhone before any request is built; getParams and the hand-off to
     * VerifyCodeFragment both read it, so it must hold the validated number by then.
     */
    private String phone = "";

    /**
     * Created in onCreateView; showProgress and hideProgress check isShowing, so repeated calls
     * neither show it twice nor dismiss a hidden dialog.
     */
    private ProgressDialog progressDialog;

    private Animation shakeAnimation;

    /**
     * Checks run in order and the first failure wins, each shaking the form and showing a
     * snackbar. An empty field takes the first branch.
     */
    private void submitPhone() {
        phone = phoneInput.getText().toString();

        if (phone.equals("") || phone.length() == 0)
        {
            frameLayout.startAnimation( shakeAnimation);
            new SnackbarHelper().show( getActivity(),rootView, "لطفا شماره موبایل را کامل وارد کنید." );
        }
        else if (!(phone.startsWith("09") && phone.length() >= 11))
        {
            frameLayout.startAnimation( shakeAnimation);
            new SnackbarHelper().show( getActivity(),rootView, " شماره موبایل شما نامعتبر است." );
        }else
        {
            // The message is set before showProgress, so the dialog opens with its text already in
            // place.
            progressDialog.setMessage("لطفا چند لحظه صبر کنید ...");
            showProgress();
            phone = phoneInput.getText().toString();
            sendRegisterRequest();
        }
    }

    /**
     * The signature hashes are joined with commas, so two hashes "a" and "b" are sent as "a,b".
     * The phone value is whatever submitPhone last stored.
     */
    private Map<String, String> getParams() {
        String appSignature = TextUtils.join(",", new AppSignature( getActivity() ).getAppSignatureHashes());
        Log.d( TAG, "getParams: sadasdads" + appSignature );

        Map<String, String> params = new HashMap<String, String>();
        params.put("Package", G.getContext().getPackageName());
        params.put("phone", phone);
        params.put("signature", appSignature);
        params.put("android_id", G.deviceId);
        return params;
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Must run after rootView is inflated. The fragment manager comes from the activity, so the
     * later replace targets the activity's container.
     */
    private void bindViews() {
        frameLayout = rootView.findViewById(R.id.frame_layout);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        toolbar = rootView.findViewById(R.id.toolbar);
        backButton = rootView.findViewById(R.id.back_btn);
        titleToolbar = rootView.findViewById(R.id.title_toolbar);
        phoneInput =  rootView .findViewById(R.id.phone);
        loginButton =  rootView .findViewById(R.id.login_btn);
        fragmentManager = getActivity().getSupportFragmentManager();
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
    }

    /**
     * Both callbacks close the dialog first, so the user can act again whether the request
     * succeeds or fails.
     */
    private StringRequestListener createResponseListener() {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {

                hideProgress();

                Log.d(TAG, "onError: " + anError.getResponse());
                // A non-zero value from getErrorCode() shows the generic message; only when it is zero is getErrorDetail()
                // matched against the named cases.
                if (anError.getErrorCode() != 0) {
                    G.showInfoDialog( getActivity(), "خطای غیر منتظره رخ داد" );
                } else {
                    // A cancelled request shows nothing, a connection failure shows the network
                    // message, and any other detail falls back to the generic message.
                    switch (anError.getErrorDetail()) {
                        case "connectionError":
                            G.showInfoDialog( getActivity(), "خطا در اتصال اینترنت" );
                            break;
                        case "requestCancelledError":
                            break;
                        default:
                            G.showInfoDialog( getActivity(), "خطای غیر منتظره رخ داد" );
                            break;
                    }
                }
            }

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: " + response);
                hideProgress();
                // Any parse failure is only printed. When getError() is true nothing follows, so
                // the user stays on this screen with the dialog closed.
                try {
                    LikeResponse likeResponse = G.getGson().fromJson( response, LikeResponse.class);
                    if (!likeResponse.getError()) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out);
                        // The number travels in the new fragment's arguments.
                        // commitAllowingStateLoss lets the commit proceed even if the activity has
                        // already saved its state, for example when the response arrives while it
                        // is in the background.
                        transaction.replace(R.id.frameContainer, new VerifyCodeFragment( phone ), "FragmentVerifyCodeLogin");
                        transaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace( );
                }
            }
        };
    }

    /**
     * Posts the fields as a form body at medium priority; the result comes back later on the
     * listener, not as a return value.
     */
    private void sendRegisterRequest() {
        ANRequest.PostRequestBuilder postRequest = AndroidNetworking.post( "https://www.portal.example/app-api/user/registerUser" );
        postRequest.addBodyParameter(getParams());
        postRequest.setPriority( Priority.MEDIUM );
        postRequest.setTag(TAG);
        postRequest.build().getAsString( createResponseListener());
    }

    private void setListeners() {
        appBarLayout.addOnOffsetChangedListener(this);
        loginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The casts require the host to be UserLoginActivity. The title is turned off on both the
     * collapsing toolbar and the action bar, so only titleToolbar shows it.
     */
    private void setupToolbar() {
        collapsingToolbar.setTitleEnabled(false);
        ((UserLoginActivity) getActivity()).setSupportActionBar( toolbar );
        ((UserLoginActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior( new FixAppBarLayoutBehavior() );
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * verticalOffset is 0 when expanded and grows more negative as the bar collapses. For example,
     * with a 300px collapsing layout and a 56px toolbar, the title shows only at exactly -244,
     * when fully collapsed.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight())
            titleToolbar.setVisibility( View.VISIBLE);
        else
            titleToolbar.setVisibility( View.INVISIBLE);
    }

    /**
     * The back button closes the whole activity, and the login button starts validation. Any other
     * id is ignored.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().finish();
                break;
            case R.id.login_btn:
                submitPhone();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView =  inflater.inflate(R.layout.fragment_user_auth, container, false);
        // ADJUST_PAN moves the window so the focused field stays above the keyboard without
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        progressDialog = new ProgressDialog( getActivity());
        // Back cannot dismiss it while a request is in flight; only hideProgress closes it.
        progressDialog.setCancelable(false);

        // finish() does not end this method, so the views are still bound and returned for an
        // already logged-in user.
        if (G.getUserHelper().isLoggedIn())
        {
            CustomToast.makeSuccess( getContext(),"با موفقیت وارد حساب کاربری خود شدید." , Toast.LENGTH_SHORT ).show();

            getActivity().finish();
        }

        bindViews();
        setupToolbar();
        setListeners();

        // getMode() true selects the night background color, and false selects the light one.
        if (G.getUserHelper().getMode()) {
            frameLayout.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.background_night ) );
        } else
            frameLayout.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.background_light ) );

        return rootView;
    }

}
