/*
 * Shows a swipeable full-screen gallery built from a list of image strings passed as the pic
 * extra, with a page counter, close, download and share buttons. onCreate reads the extras, builds
 * the pager adapter from the list and title, optionally jumps to a start page and keeps the
 * counter in step through a page listener. Download and share act on the pager's current item
 * through the adapter. Permission results are passed on to PermissionRequester.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.adapter.FullScreenImagePagerAdapter;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;
import ir.cyrofen.news.app.cyrofen.custom.HackyViewPager;

import java.util.ArrayList;

public class FullScreenViewActivity extends Activity {

	/**
	 * Kept so the optional position extra can be read further down in onCreate.
	 */
	private Bundle extras;
	/**
	 * The page index last reported by the page listener.
	 */
	public int currentPosition;
	private String title;
	private HackyViewPager viewPager;
	private FullScreenImagePagerAdapter adapter;
	@SuppressWarnings("unused")
	private static final String TAG = FullScreenViewActivity.class.getSimpleName();
	private ArrayList<String> pic;
	private TextView textView;
	private ImageView btnClose;
	private ImageView btndowanload;
	private ImageView btnShare;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen_view);

		btnClose = (ImageView) findViewById(R.id.btnClose);
		btndowanload = (ImageView) findViewById(R.id.btnDowanload);
		btnShare = (ImageView) findViewById(R.id.btnShare);
		textView = (TextView) findViewById(R.id.textView);

		extras = getIntent().getExtras();
		// Without extras the activity finishes and shows a toast; the return stops onCreate before
		// pic is used.
		if (extras != null) {

			pic = extras.getStringArrayList("pic");
			title = extras.getString("titel");
		} else {
			finish();
			Toast.makeText(FullScreenViewActivity.this, "یافت نشد",
					Toast.LENGTH_SHORT).show();
			return;
		}

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		getIntent();
		adapter = new FullScreenImagePagerAdapter(
				FullScreenViewActivity.this, pic, title);
		viewPager.setAdapter(adapter);
		textView.setText("عکس " + pic.size() + " / "
				+ 1);

		// The optional position extra is a string parsed as a zero-based page index, and the
		// counter shows it plus one: "2" selects the third page and shows 3.
		if (extras.getString("position") != null) {
			String message = "onCreapositionte: " + extras.getString("position");
			int position = Integer.parseInt(extras.getString("position"));
			viewPager.setCurrentItem(position);
			textView.setText("عکس " + pic.size() + " / "
					+ (position + 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Recorded here, but the download and share buttons read
				// viewPager.getCurrentItem() instead.
				currentPosition = position;
				textView.setText("عکس " + pic.size() + " / "
						+ (position + 1));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btndowanload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index of the visible page selects which image the adapter downloads.
				adapter.downloadAt(viewPager.getCurrentItem());
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// photoViews is indexed by the pager's current item, so it must hold an entry for
				// that page.
				Drawable drawable = adapter.photoViews
						.get(viewPager.getCurrentItem()).getDrawable();
				adapter.shareImage(drawable);
			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the framework handling, the results are handed to PermissionRequester along with
		// this activity.
		PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
	}
}
