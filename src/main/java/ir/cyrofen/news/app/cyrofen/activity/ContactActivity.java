/*
 * Shows a contact screen whose rows open an email composer, open the dialer with one of four fixed
 * numbers, or close the screen. onCreate inflates the layout, binds the views through bindViews
 * and registers the activity as the one click listener for all six clickable views. It then
 * colours backgrounds, texts and icons according to G.getUserHelper().getMode(). onClick ignores
 * any click that comes within 1000 ms of the last accepted one, then dispatches on the view id.
 * Any exception thrown while starting the email or dial activity is caught and shown as a toast.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    private View backButton;
    private View email;
    private View callMobile;
    private View callMobile2;
    private View callMobile3;
    private View callMobile8;

    private ConstraintLayout constraintLayout;
    private CoordinatorLayout coordinatorLayout;

    private TextView textViewMobile;
    private TextView textViewMobile2;
    private TextView textViewMobile3;
    private TextView textViewEmail;
    private TextView textViewAddress;

    private AppCompatImageView imgMobile;
    private AppCompatImageView imgMobile2;
    private AppCompatImageView imgMobile3;
    private AppCompatImageView imgMobile4;
    private AppCompatImageView imgEmail;

    /**
     * Time of the last accepted click, read from SystemClock.elapsedRealtime(). Starting at 0 lets
     * the first click through once more than a second has passed since boot.
     */
    private long mLastClickTime = 0L;

    @Override
    @SuppressLint({"NonConstantResourceId", "IntentReset"})
    public void onClick(View view) {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        // The stamp is taken before dispatch, so the window runs from this accepted click. E.g.
        // clicks at 5000 ms and 5600 ms: the second is dropped (600 < 1000), and one at 6100 ms
        // passes (1100 ≥ 1000). A gap of exactly 1000 ms also passes.
        mLastClickTime = SystemClock.elapsedRealtime();
        // Switching on R.id values is what the NonConstantResourceId suppression covers.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.email:
                try {
                    // ACTION_SENDTO with a bare mailto: URI restricts the handlers to email apps.
                    // The recipient goes in EXTRA_EMAIL, and the subject and body start empty.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:"));
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@news-app.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The chooser lets the user pick among email apps. Any exception while
                    // building or starting the intent falls to the catch, which shows a toast
                    // instead of ending the screen.
                    this.startActivity(Intent.createChooser(email, "فرستادن ایمیل..."));
                } catch (Exception e) {
                    Toast.makeText(this, "هیچ سرویس گیرنده ایمیلی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mobile:
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user places
                    // the call, so no call permission is involved.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "09000000001"));
                    // The intent is started from the base context rather than the activity, and
                    // starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getBaseContext().startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "هیچ برنامه تماسی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            // The mobile2, mobile3 and mobile8 branches repeat the mobile branch, each with its
            // own fixed number.
            case R.id.mobile2:
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "09000000002"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getBaseContext().startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "هیچ برنامه تماسی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mobile3:
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "03400000003"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getBaseContext().startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "هیچ برنامه تماسی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mobile8:
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "09000000004"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getBaseContext().startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "هیچ برنامه تماسی نصب نیست!", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any other id does nothing, but it has already used up the one-second click window
            // above.
            default:
                break;
        }
    }

    /**
     * Only looks up views. It has to run after setContentView, because findViewById searches the
     * inflated layout, and before onCreate registers listeners and applies colours.
     */
    private void bindViews() {
        callMobile = findViewById(R.id.mobile);
        callMobile2 = findViewById(R.id.mobile2);
        callMobile3 = findViewById(R.id.mobile3);
        callMobile8 = findViewById(R.id.mobile8);
        email = findViewById(R.id.email);
        backButton = findViewById(R.id.imgBack);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        constraintLayout = findViewById(R.id.constraint_layout);

        textViewMobile = findViewById(R.id.textView2);
        textViewMobile2 = findViewById(R.id.textView3);
        textViewMobile3 = findViewById(R.id.textView5);
        textViewEmail = findViewById(R.id.textView);
        textViewAddress = findViewById(R.id.textView9);

        imgMobile = findViewById(R.id.appCompatImageView);
        imgMobile2 = findViewById(R.id.appCompatImageView8);
        imgMobile3 = findViewById(R.id.appCompatImageView9);
        imgMobile4 = findViewById(R.id.appCompatImageView2);
        imgEmail = findViewById(R.id.appCompatImageView44);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        bindViews();

        // All six views share this activity as their listener; onClick tells them apart by id.
        callMobile.setOnClickListener(this);
        callMobile2.setOnClickListener(this);
        callMobile3.setOnClickListener(this);
        callMobile8.setOnClickListener(this);
        email.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // When G.getUserHelper().getMode() is true, the *_night colour resources are applied;
        // otherwise the light set is used.
        if (G.getUserHelper().getMode()){
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            constraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));

            textViewMobile.setTextColor(ContextCompat.getColor(this, R.color.white));
            textViewMobile2.setTextColor(ContextCompat.getColor(this, R.color.white));
            textViewMobile3.setTextColor(ContextCompat.getColor(this, R.color.white));
            textViewEmail.setTextColor(ContextCompat.getColor(this, R.color.white));
            textViewAddress.setTextColor(ContextCompat.getColor(this, R.color.white));
            // setImageTintList exists only from API 21 (LOLLIPOP), so on older devices the icons
            // keep their layout tint in night mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgMobile.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                imgMobile2.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                imgMobile3.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                imgMobile4.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
                imgEmail.setImageTintList(ContextCompat.getColorStateList(this, R.color.icons_night));
            }

        }else {
            // The light branch sets the backgrounds and text colours but leaves the icon tints as
            // the layout defines them.
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            constraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            textViewMobile.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            textViewMobile2.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            textViewMobile3.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            textViewEmail.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            textViewAddress.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
        }
    }
}
