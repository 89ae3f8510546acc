/*
 * Runs the second login step: it shows the number from the first step, starts a two-minute resend
 * countdown, and listens through the SMS Retriever API for a code, which it fills in and submits.
 * submitCode validates the fields and posts the code with phoneNumber to a verify endpoint. On
 * success it marks the user logged in, saves the profile, opens the edit or main screen,
 * broadcasts completion and finishes. The resend button posts the registration again and restarts
 * the countdown when it succeeds. One listener factory serves both requests and picks its branch
 * by an action string. The receiver registered in onCreateView is unregistered in onDestroyView.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.network.response.LikeResponse;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserEditActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.SnackbarHelper;
import ir.cyrofen.news.app.cyrofen.helper.FixAppBarLayoutBehavior;
import ir.cyrofen.news.app.cyrofen.receiver.MySMSBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own clicks and app-bar offsets, so one onClick switch routes the back, login and
 * resend buttons.
 */
public class VerifyCodeFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private final static String TAG = VerifyCodeFragment.class.getSimpleName();

    private View rootView;

    private FrameLayout frameLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private
    AppCompatImageView backButton;
    private TextView titleToolbar;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView loginButton;
    private TextView sendCodeButton;
    private Animation shakeAnimation;

    /**
     * Written by submitCode and by the resend click. createRegisterParams sends this field, while
     * the verify request sends phoneNumber instead.
     */
    private String phone = "";
    private String code = "";

    /**
     * One receiver lives as long as the fragment; each onCreateView registers it and each
     * onDestroyView unregisters it, so those calls stay paired across view re-creation.
     */
    MySMSBroadcastReceiver smsReceiver = new MySMSBroadcastReceiver();

    /**
     * Holds the most recent timer from startCountDown; it is null until the first start, which
     * cancelCountDown checks.
     */
    private CountDownTimer countDownTimer;

    private ProgressDialog progressDialog;

    /**
     * The phone number from the previous screen goes into the arguments, so it survives
     * re-creation; onCreateView reads it into phoneNumber and bindViews writes it into the field.
     */
    public VerifyCodeFragment(String phone) {
        super();
        Bundle arguments = new Bundle();
        arguments.putString("phone", phone);
        setArguments(arguments);
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; it restores
     * the arguments set by the other constructor.
     */
    public VerifyCodeFragment() {
        super();
    }

    /**
     * Number the verify request sends: the one from the previous screen, or the last number a
     * new code was requested for, not the edited field.
     */
    private String phoneNumber;


    /**
     * Does nothing before the first timer exists.
     */
    private void cancelCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * The first failing check wins, each shaking the form and showing a snackbar. Empty number or
     * code comes first, then a number not starting with "09", then a code shorter than 4
     * characters. So "123" is rejected and "1234" passes. Here only the prefix of the number is
     * checked.
     */
    private void submitCode() {

        phone = phoneInput.getText().toString();
        code = codeInput.getText().toString();

        if (phone.equals("") || phone.length() == 0 || code.equals("") || code.length() == 0) {

            frameLayout.startAnimation(shakeAnimation);
            new SnackbarHelper().show( getActivity(),rootView, "لطفا اطلاعات را کامل وارد کنید." );
        } else if (!(phone.startsWith("09"))) {

            frameLayout.startAnimation(shakeAnimation);
            new SnackbarHelper().show( getActivity(),rootView, " شماره موبایل شما نامعتبر است." );

        } else if (code.length() < 4)
        {
            frameLayout.startAnimation(shakeAnimation);
            new SnackbarHelper().show( getActivity(),rootView, " کد فعال سازی  نامعتبر است." );
        } else {
            progressDialog.setMessage("لطفا چند لحظه صبر کنید ...");
            showProgress();
            phone = phoneInput.getText().toString();
            code = codeInput.getText().toString();
            sendVerifyRequest();
        }
    }

    private Map<String, String> createVerifyParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        // Uses phoneNumber rather than the field, so editing the field without resending does
        // not change which number is verified.
        params.put("phone", phoneNumber);
        params.put("code", code);
        params.put("android_id", G.deviceId);
        return params;
    }


    /**
     * Carries only the package, number and device id, with no signature field, unlike the first
     * step's request. The number is the field's value at the resend click.
     */
    private Map<String, String> createRegisterParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Package", G.getContext().getPackageName());
        params.put("phone", phone);
        params.put("android_id", G.deviceId);
        return params;
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Fills phoneInput from phoneNumber, so it must run after onCreateView has read the arguments.
     */
    private void bindViews() {
        frameLayout = rootView.findViewById(R.id.frame_layout);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        toolbar = rootView.findViewById(R.id.toolbar);
        backButton = rootView.findViewById(R.id.back_btn);
        titleToolbar = rootView.findViewById(R.id.title_toolbar);
        phoneInput = rootView.findViewById(R.id.phone);
        phoneInput.setText(phoneNumber);
        codeInput = rootView.findViewById(R.id.code);
        loginButton = rootView.findViewById(R.id.login_btn);
        sendCodeButton = rootView.findViewById(R.id.send_code);

        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
    }

    /**
     * action picks the success branch: "VerifyCode" handles login and "TryVerifyCode" handles
     * resend. Any other value only closes the dialog.
     */
    private StringRequestListener createResponseListener(final String action) {
        return new StringRequestListener() {
            @Override
            public void onError(ANError anError) {

                hideProgress();
                Log.d(TAG, "onError: " + anError.getResponse());
                if (anError.getErrorCode() != 0) {
                    G.showInfoDialog( getActivity(), "خطای غیر منتظره رخ داد" );

                } else {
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
                try {
                    switch (action) {
                        case "VerifyCode":

                            // The body is checked twice, first through Gson and then through
                            // JSONObject's "error" key; the login steps run only when both report
                            // no error.
                            LikeResponse likeResponse = G.getGson().fromJson( response, LikeResponse.class);
                            if (!likeResponse.getError()) {
                                JSONObject jsonObject = new JSONObject(response);

                               if (  !jsonObject.getBoolean("error")) {

                                   G.getUserHelper().setLoggedIn(true);

                                   // getString throws if any of the eight keys is missing, and the
                                   // outer catch only prints it.
                                   JSONObject user = jsonObject.getJSONObject("user");
                                   String id = user.getString("id");
                                   String phone = user.getString("phone");
                                   String name = user.getString("name");
                                   String bio = user.getString("biography");
                                   String gender = user.getString("gender");
                                   String birthday = user.getString("birthday");
                                   String city = user.getString("city");
                                   String image = user.getString("image");

                                   G.getUserHelper().saveUser(id, phone, name, bio, gender, birthday, city, image);

                                   // If any of name, birthday, city or image is empty, the user
                                   // goes to the profile edit screen; otherwise they go to the
                                   // main screen. For example, a filled name with an empty city
                                   // leads to editing.
                                   if (name.equals("") || birthday.equals("") || city.equals("") || image.equals("")) {

                                       Intent intent = new Intent( getActivity(), UserEditActivity.class );
                                       startActivity( intent );
                                       Toast.makeText(getContext(), "وارد شدید، لطفا اطلاعات خود را تکمیل کنید", Toast.LENGTH_LONG).show();

                                   } else {
                                       Intent intent = new Intent( getActivity() , MainActivity.class);
                                       startActivity( intent );
                                       Toast.makeText(getContext(), "با موفقیت وارد حساب کاربری خود شدید", Toast.LENGTH_LONG).show();

                                   }

                                   // Result 1 and the "CyroFen.loginComplete" local broadcast
                                   // tell other screens that login finished before this activity
                                   // closes.
                                   getActivity().setResult( 1 );
                                   Intent intent = new Intent( "CyroFen.loginComplete" );
                                   LocalBroadcastManager.getInstance( getActivity() ).sendBroadcast( intent );

                                   getActivity().finish();
                               }
                            } else {
                                // A reported error keeps the user here with only a short toast, so
                                // they can retype or resend.
                                Toast.makeText(getActivity(), "کد فعال سازی نامعتبر است", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "TryVerifyCode":
                            // Any successful HTTP response, whatever its body, disables the resend
                            // button and restarts the two-minute timer.
                            sendCodeButton.setClickable( false );
                            sendCodeButton.setTextColor( Color.parseColor( "#757575" ) );

                            // count down for 2 minutes
                            startCountDown();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The response goes to the "VerifyCode" branch of the shared listener.
     */
    private void sendVerifyRequest() {
        ANRequest.PostRequestBuilder postRequest = AndroidNetworking.post( "https://www.portal.example/app-api/user/verifyUser" );
        postRequest.addBodyParameter( createVerifyParams() );
        postRequest.setPriority( Priority.MEDIUM );
        postRequest.setTag( TAG);
        postRequest.build().getAsString( createResponseListener("VerifyCode"));

    }

    /**
     * The response goes to the "TryVerifyCode" branch, which restarts the countdown.
     */
    private void sendRegisterRequest() {
        ANRequest.PostRequestBuilder postRequest = AndroidNetworking.post( "https://www.portal.example/app-api/user/registerUser" );
        postRequest.addBodyParameter( createRegisterParams() );
        postRequest.setPriority( Priority.MEDIUM );
        postRequest.setTag( TAG);
        postRequest.build().getAsString( createResponseListener("TryVerifyCode") );
    }

    private void setListeners() {
        appBarLayout.addOnOffsetChangedListener( this );
        loginButton.setOnClickListener( this );
        backButton.setOnClickListener( this );
        sendCodeButton.setOnClickListener( this );
    }

    /**
     * The casts require the host to be UserLoginActivity, the same host as the first step.
     */
    private void setupToolbar() {
        collapsingToolbar.setTitleEnabled( false );
        ((UserLoginActivity) getActivity()).setSupportActionBar( toolbar );
        ((UserLoginActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled( false );
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior( new FixAppBarLayoutBehavior() );
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    // starts listening for the verification SMS; results arrive through the receiver
    private void startSmsRetriever() {
        // Both callbacks are empty, so a failure to start is silent and the receiver simply gets
        // no broadcast.
        Task<Void> task = SmsRetriever.getClient( getActivity() ).startSmsRetriever();
        task.addOnSuccessListener((OnSuccessListener<Void>) aVoid ->
        {

        });
        task.addOnFailureListener(e -> {

        });
    }

    /**
     * Runs 120000 ms with 1000 ms ticks. Integer division shows whole seconds, so 119500 ms left
     * displays 119. Only onFinish makes the button clickable again.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText( "ارسال مجدد کد فعال سازی : ( " + (millisUntilFinished / 1000) + " )" );
            }

            public void onFinish() {

                sendCodeButton.setText( "ارسال مجدد کد فعال سازی : ( " + 0 + " )" );
                sendCodeButton.setTextColor( Color.parseColor( "#2196f3" ) );
                sendCodeButton.setClickable( true );
            }
        }.start();
    }

    /**
     * Cancelling stops ticks from writing to a button whose view is gone. Unregistering pairs with
     * the registration in onCreateView.
     */
    @Override
    public void onDestroyView() {

        cancelCountDown();
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
        }

        super.onDestroyView();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title shows only when the offset equals the fully collapsed position, the collapsing
        // height minus the toolbar height as a negative number.
        if (verticalOffset == -collapsingToolbar.getHeight() + toolbar.getHeight())
            titleToolbar.setVisibility( View.VISIBLE);
        else
            titleToolbar.setVisibility( View.INVISIBLE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Clears the session, marks the user logged out and goes back to the number step.
                G.getUserHelper().logout();
                G.getUserHelper().setLoggedIn(false);
                getActivity().onBackPressed();
                break;
            case R.id.login_btn:
                submitCode();
                break;
            // phoneNumber takes the field's value, so a later verify sends the number the new code
            // was requested for. The logged-in flag is cleared before the request.
            case R.id.send_code:
                progressDialog.setMessage("لطفا چند لحظه صبر کنید ...");
                showProgress();
                G.getUserHelper().setLoggedIn( false );
                phone = phoneInput.getText().toString();
                phoneNumber = phone;
                sendRegisterRequest();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user_verify, container, false);
        // Reads the number stored by the one-argument constructor; bindViews later writes it into
        // the field.
        phoneNumber = getArguments().getString("phone");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        progressDialog = new ProgressDialog( getActivity() );
        progressDialog.setCancelable(false);

        // NEW_TASK with CLEAR_TOP opens the main screen. finish() does not end this method, so
        // setup continues below.
        if (G.getUserHelper().isLoggedIn())
        {

           Intent intent = new Intent(getActivity() , MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }

        // A pending SMS wait clears the session and the logged-in flag before a new wait starts.
        if ( G.getUserHelper().isWaitingForSms() ) {
            G.getUserHelper().logout();
            G.getUserHelper().setLoggedIn( false );
        }
        startSmsRetriever();
        // Registered on the activity with the SMS Retriever action, so only that broadcast reaches
        // the receiver.
        // From Android 13 a receiver for another app's broadcast must be registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver( smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"), Context.RECEIVER_EXPORTED );
        else
            getActivity().registerReceiver( smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED") );



        // The callback enters the code and calls submitCode, so the same checks and request run as
        // for a button press. It runs only after an SMS arrives, by which time bindViews has set
        // codeInput.
        smsReceiver.setOtpListener( new MySMSBroadcastReceiver.OtpListener() {
            @Override
            public void onOTPReceived(String otp) {

                Log.d( TAG, "onOTPReceived" );
                codeInput.setText( otp );
                submitCode();
            }

            @Override
            public void onTimeout() {
                // A timeout is only logged, so the user can still type the code by hand.
                Log.d( TAG, "onTimeout: " );
            }
        } );


        // Must come before setupToolbar and setListeners, which use the views bound here.
        bindViews();
        setupToolbar();
        setListeners();

        //start count down timer
        sendCodeButton.setClickable( false );
        // The button starts disabled, and the countdown started next re-enables it only in
        // onFinish.
        sendCodeButton.setTextColor( Color.parseColor( "#757575" ) );
        startCountDown();

        return rootView;
    }

    /**
     * Cancels the timer again when the fragment itself is destroyed; cancelCountDown acts only
     * when a timer exists.
     */
    @Override
    public void onDestroy() {

        cancelCountDown();
        super.onDestroy();
    }


}
