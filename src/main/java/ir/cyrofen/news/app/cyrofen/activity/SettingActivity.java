/*
 * Shows toggles for night mode, notification sound and vibration, and colours the screen for the
 * night or light scheme. onCreate reads the stored mode and NotificationPrefs to set the initial
 * check states and colours before it attaches the listeners. Because of that order, seeding the
 * boxes does not run the handlers. A night-mode change is saved through G.getUserHelper, announced
 * with a local "CyroFen.setNight" broadcast, and then recolours the screen. The sound and
 * vibration toggles write straight to NotificationPrefs.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import app.notification.NotificationPrefs;

public class SettingActivity extends AppCompatActivity {

    private CheckBox checkNight, checkSound, checkVibration;
    private ImageButton backButton;
    private LinearLayoutCompat linearLayout;
    private CardView cardView1, cardView2, cardView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindViews();

        // The same colour choices are applied again in onNightModeChanged, so both blocks must be
        // changed together to keep the two schemes consistent.
        if (G.getUserHelper().getMode()) {
            checkNight.setChecked(true);
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            cardView1.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            cardView2.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            cardView3.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            checkNight.setTextColor(ContextCompat.getColor(this, R.color.white));
            checkSound.setTextColor(ContextCompat.getColor(this, R.color.white));
            checkVibration.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            cardView1.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cardView2.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cardView3.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            checkNight.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            checkSound.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            checkVibration.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
        }

        // Each box is only ever checked here, never unchecked, so a disabled setting leaves the
        // box in its layout state.
        if (NotificationPrefs.getInstance(getApplicationContext()).isSoundEnabled()) {
            checkSound.setChecked(true);
        }

        if (NotificationPrefs.getInstance(getApplicationContext()).isVibrationEnabled()) {
            checkVibration.setChecked(true);
        }

        // Listeners
        backButton.setOnClickListener(v -> onBackClicked(v));
        // The listeners are attached after the setChecked calls above, so loading the saved state
        // does not save it again or send the broadcast.
        checkNight.setOnCheckedChangeListener((buttonView, isChecked) -> onNightModeChanged(buttonView, isChecked));
        checkSound.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundChanged(buttonView, isChecked));
        checkVibration.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrationChanged(buttonView, isChecked));
    }

    private void bindViews() {
        checkNight = findViewById(R.id.checkBoxNight);
        checkSound = findViewById(R.id.checkBoxSound);
        checkVibration = findViewById(R.id.checkBoxVibation);
        backButton = (ImageButton) findViewById(R.id.imgBtnBack);
        linearLayout = findViewById(R.id.linear_layout);
        cardView1 = findViewById(R.id.card_view_1);
        cardView2 = findViewById(R.id.card_view_2);
        cardView3 = findViewById(R.id.card_view_3);
    }

    /**
     * Closes the settings screen; every change has already been saved by the time this runs.
     */
    private void onBackClicked(View v) {
        finish();
    }

    private void onNightModeChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is saved before the broadcast, so receivers that read G.getUserHelper() on
        // "CyroFen.setNight" already see the new value.
        G.getUserHelper().setMode(isChecked);
        // The broadcast is local to the app's process and carries no extras, so receivers must
        // read the new mode from the stored setting.
        Intent intent = new Intent("CyroFen.setNight");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The colours are chosen from the stored value, not from isChecked. They follow whatever
        // setMode persisted.
        if (G.getUserHelper().getMode()) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_night));
            cardView1.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            cardView2.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            cardView3.setBackgroundColor(ContextCompat.getColor(this, R.color.card_view_night));
            checkNight.setTextColor(ContextCompat.getColor(this, R.color.white));
            checkSound.setTextColor(ContextCompat.getColor(this, R.color.white));
            checkVibration.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
            cardView1.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cardView2.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            cardView3.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            checkNight.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            checkSound.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
            checkVibration.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
        }
    }

    /**
     * Each toggle is written to NotificationPrefs at once; there is no separate save step.
     */
    private void onSoundChanged(CompoundButton buttonView, boolean isChecked) {
        NotificationPrefs.getInstance(getApplicationContext()).setSoundEnabled(isChecked);
    }

    /**
     * Like the sound toggle, vibration is persisted on every change of the checkbox.
     */
    private void onVibrationChanged(CompoundButton buttonView, boolean isChecked) {
        NotificationPrefs.getInstance(getApplicationContext()).setVibrationEnabled(isChecked);
    }
}
