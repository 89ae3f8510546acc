/*
 * Fills a SliderLayout with one TextSliderView per post, using the post's title as caption and its
 * image as picture, inside a runnable posted to G's handler. It then attaches CustomAnimation and
 * the page indicator found in the activity, and either fades a single slide or starts auto
 * cycling. A click opens PostActivity with the post id and image stored in that slide's bundle.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.potyvideo.slider.library.Indicators.PagerIndicator;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.PostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.CustomAnimation;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.ArrayList;
import java.util.List;

public class SliderPlayer extends Thread implements BaseSliderView.OnSliderClickListener {
    private Context context;
    private SliderLayout slider;
    private List<Posts> posts = new ArrayList<>();

    public SliderPlayer(Context context, SliderLayout slider, List<Posts> posts) {
        this.context = context;
        this.slider = slider;
        this.posts = posts;
    }

    @Override
    public void run() {
        // The superclass run() has no target, so the only work is the posted runnable.
        super.run();
        G.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int position = 0; position < posts.size(); position++) {
                    BaseSliderView slide = new com.potyvideo.slider.library.SliderTypes.TextSliderView(context);
                    slide.description(posts.get(position).getTitle());
                    slide.image(posts.get(position).getImage());
                    slide.setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
                    slide.empty(R.drawable.img_banner2);
                    slide.error(R.drawable.placeholder);
                    slide.setOnSliderClickListener(SliderPlayer.this);
                    // extras read back in the click handler
                    slide.bundle(new Bundle());
                    slide.getBundle().putString("extra", posts.get(position).getTitle());
                    slide.getBundle().putString("news_id", posts.get(position).getId());
                    slide.getBundle().putString("Pic", posts.get(position).getImage());
                    slider.addSlider(slide);
                }

                slider.setCustomAnimation(new CustomAnimation());
                // context must be an Activity whose layout holds R.id.custom_indicator; the cast
                // fails for any other Context.
                slider.setCustomIndicator((PagerIndicator) ((Activity) context).findViewById(R.id.custom_indicator));
                slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                // The default transformer is set first and replaced below when there is a single
                // post.
                slider.setPresetTransformer(SliderLayout.Transformer.Default);
                slider.setDuration(5000);

                // One post gets a fade, a hidden indicator and no slider.startAutoCycle() call. Any other
                // count, including zero, keeps the default transformer and calls slider.startAutoCycle().
                if(posts.size() == 1) {
                    slider.setPresetTransformer(SliderLayout.Transformer.Fade);
                    slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                } else {
                    slider.startAutoCycle();
                }
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slide) {
        Intent intent = new Intent(context, PostActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both values come from the bundle filled when this slide was built, so each slide opens
        // its own post.
        intent.putExtra("news_id", slide.getBundle().getString("news_id"));
        intent.putExtra("Pic", slide.getBundle().getString("Pic"));
        context.startActivity(intent);
    }
}
