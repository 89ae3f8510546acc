/*
 * Thread that turns a list of image URLs into slides on a SliderLayout. run() copies the URLs into
 * a list and into a map keyed by each position's string form, then posts a runnable to G's handler
 * that adds one DefaultSliderView per map entry. A slide click opens FullScreenViewActivity with
 * all URLs, the title and that slide's position key.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.potyvideo.slider.library.Indicators.PagerIndicator;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.FullScreenViewActivity;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerSliderThread extends Thread implements BaseSliderView.OnSliderClickListener {
    private Activity activity;
    private SliderLayout slider;
    private List<String> sourceUrls = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Keys are "0", "1" and so on; slides are added in the map's iteration order, which HashMap
     * does not tie to list order.
     */
    private HashMap<String, String> urlsByKey = new HashMap<>();
    private String title;

    public BannerSliderThread(Activity activity, SliderLayout slider, List<String> sourceUrls, String title) {
        this.activity = activity;
        this.slider = slider;
        this.sourceUrls = sourceUrls;
        this.title =title;
    }

    @Override
    public void run() {
        // The superclass was built without a Runnable, so Thread.run() does nothing here.
        super.run();

        for (int pos = 0; pos < sourceUrls.size(); pos++) {
            // Duplicate URLs still get distinct keys, e.g. the same URL at positions 1 and 3
            // becomes keys "1" and "3".
            urlsByKey.put(""+pos, sourceUrls.get(pos));
            urls.add(sourceUrls.get(pos));
            Log.e("BannerHelper", "run: " + pos);
        }

        // Both collections are filled before this post, so the runnable sees every entry.
        G.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (String key : urlsByKey.keySet()) {
                    BaseSliderView slide = new com.potyvideo.slider.library.SliderTypes.DefaultSliderView(activity);
                    slide.description(key);
                    slide.image(urlsByKey.get(key));
                    slide.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                    slide.empty(R.drawable.img_banner2);
                    slide.error(R.drawable.placeholder);
                    slide.setOnSliderClickListener(BannerSliderThread.this);// set onclick listener
                    slide.bundle(new Bundle());//initialize bundle for extras
                    // The position key, not a news id, is stored under news_id and read back as
                    // the click position.
                    slide.getBundle().putString("news_id",key);
                    slider.addSlider(slide);
                }
                slider.setPresetTransformer(SliderLayout.Transformer.Default);
                // A single slide switches to a fade and hides the page indicator.
                if(urlsByKey.size() == 1) {
                    slider.setPresetTransformer(SliderLayout.Transformer.Fade);
                    slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                }
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slide) {
        Intent intent = new Intent(activity, FullScreenViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pic", urls);
        intent.putExtra("titel", title);
        // The position travels as a String such as "2".
        intent.putExtra("position", slide.getBundle().getString("news_id"));
        activity.startActivity(intent);
    }
}
