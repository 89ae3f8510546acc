/*
 * Routes an incoming link Intent to a screen and then finishes itself, so it never stays on the
 * back stack. A market host opens BazaarPostActivity with the second path segment as the ad id, or
 * MainActivity if there is no such segment. Any other host with a path longer than "/" opens
 * PostActivity with a news id. All other cases, including a launch with no data, open
 * MainActivity.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class LaunchActivity extends AppCompatActivity {

    public static final String TAG = LaunchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // A launch without a URI or host, such as one from the home screen, goes straight to
        // MainActivity.
        if (data != null && data.getHost() != null) {
            String getHost = "getHost: " + data.getHost();
            String getEncodedQuery = "getEncodedQuery: " + data.getEncodedQuery();
            String getScheme = "getScheme: " + data.getScheme();
            String getPath = "getPath: " + data.getPath();
            String getPathSegments = "getPathSegments: " + data.getPathSegments();
            String getLastPathSegment = "getLastPathSegment: " + data.getLastPathSegment();
            String getUserInfo = "getUserInfo: " + data.getUserInfo();
            String getPort = "getPort: " + data.getPort();
            String getSchemeSpecificPart = "getSchemeSpecificPart: " + data.getSchemeSpecificPart();
            String getEncodedAuthority = "getEncodedAuthority: " + data.getEncodedAuthority();
            String getEncodedFragment = "getEncodedFragment: " + data.getEncodedFragment();
            String getQueryParameterNames = "getQueryParameterNames: " + data.getQueryParameterNames();
            String getEncodedPath = "getQueryParamessterNames: " + data.getEncodedPath();

            // A market link (/ads/<id>/...) opens the ad; it is checked first, as its path would
            // also pass the news post test below
            if (data.getHost() != null && data.getPathSegments() != null && data.getHost().equals("www.market.news-portal.example")) {
                List<String> listNew = data.getPathSegments();
                // For example, /ads/123/title gives segments [ads, 123, title] and id "123"; a
                // bare /ads has one segment and falls back to MainActivity.
                if (listNew.size() > 1) {
                    String id = listNew.get(1);
                    Intent intent1 = new Intent(this, BazaarPostActivity.class);
                    intent1.putExtra("idPost", id);
                    startActivity(intent1);
                    finish();
                } else {
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    finish();
                }

            // A news post link: the id comes from the "p=" query or else from the last path segment
            } else if (data.getEncodedPath() != null && data.getEncodedPath().startsWith("/") && data.getEncodedPath().length() > 1) {
                Intent intent1 = new Intent(this, PostActivity.class);
                // For example, query "p=42" yields "42", and with no query the path /news/42
                // yields "42". replace strips every "p=" but keeps the rest, so "p=42&x=1" becomes
                // "42&x=1".
                intent1.putExtra("news_id", data.getEncodedQuery() != null ? data.getEncodedQuery().replace("p=", "") : data.getLastPathSegment());
                startActivity(intent1);
                finish();
            } else {
                startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                finish();
            }

        } else {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            finish();
        }

    }
}
