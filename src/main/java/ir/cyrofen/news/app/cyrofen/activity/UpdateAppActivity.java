/*
 * Inflates the activity_update_app layout when the activity is created and defines no other
 * behaviour.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.cyrofen.app.R;

public class UpdateAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
    }
}
