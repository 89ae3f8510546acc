/*
 * Shows an about screen: it inflates its layout, loads a logo with Glide, and labels the version
 * with a fixed prefix followed by versionName. The background and text colors come from one of two
 * fixed palettes, chosen by the flag returned from G.getUserHelper().getMode(). The back button
 * closes the screen, and clicks within one second of the last accepted click are ignored.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * All view fields are filled by init and remain null until onCreate calls it.
     */
    private CoordinatorLayout coordinatorLayout;

    private View backButton;

    private LinearLayoutCompat linearLayout;

    private ImageView logo;

    private TextView title;

    private TextView content;

    private TextView owner;

    private TextView ownerName;

    private TextView manager;

    private TextView managerName;

    private TextView active;

    private TextView activeText;

    private TextView version;

    /**
     * A fixed value shown in the version label, not read from the installed package.
     */
    String versionName = "3.0.0";

    /**
     * The elapsedRealtime of the last accepted click. Starting at 0 lets the first click through,
     * since elapsedRealtime is in practice well past one second.
     */
    private long lastClickTime = 0;

    /**
     * Must run after setContentView, otherwise findViewById finds nothing and every field stays
     * null.
     */
    private void init() {
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        backButton = findViewById(R.id.back_btn);
        linearLayout = findViewById(R.id.linear_layout);
        logo = findViewById(R.id.logo);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        owner = findViewById(R.id.owner);
        ownerName = findViewById(R.id.owner_name);
        manager = findViewById(R.id.manager);
        managerName = findViewById(R.id.manager_name);
        active = findViewById(R.id.active);
        activeText = findViewById(R.id.active_text);
        version = findViewById(R.id.version);
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted clicks move the timestamp. A click accepted at 10.0 s makes one at 10.5 s
        // be ignored, while one at 11.2 s is accepted.
        lastClickTime = SystemClock.elapsedRealtime();

        // Only the back button is registered with this listener, so no other view reaches this
        // check.
        if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        init();

        // Registered after init, because before it backButton is still null.
        backButton.setOnClickListener(this);

        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so later
        // visits can skip decoding the resource again.
        Glide.with(this)
                .load(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(logo);

        version.setText("\u0646\u0633\u062e\u0647 \u0628\u0631\u0646\u0627\u0645\u0647: " + versionName);

        // A true flag selects the night palette, with white text on dark backgrounds. A false flag
        // selects the light palette, with primary or secondary text colors on light backgrounds.
        if (G.getUserHelper().getMode()) {
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));

            title.setTextColor(ContextCompat.getColor(this, R.color.white));
            content.setTextColor(ContextCompat.getColor(this, R.color.white));
            owner.setTextColor(ContextCompat.getColor(this, R.color.white));
            ownerName.setTextColor(ContextCompat.getColor(this, R.color.white));
            manager.setTextColor(ContextCompat.getColor(this, R.color.white));
            managerName.setTextColor(ContextCompat.getColor(this, R.color.white));
            active.setTextColor(ContextCompat.getColor(this, R.color.white));
            activeText.setTextColor(ContextCompat.getColor(this, R.color.white));
            version.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            // In light mode, headings use the primary text color and the values and version use
            // the secondary color.
            coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

            title.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            content.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            owner.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            ownerName.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            manager.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            managerName.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            active.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            activeText.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
            version.setTextColor(ContextCompat.getColor(this, R.color.secondary_text));
        }
    }
}
