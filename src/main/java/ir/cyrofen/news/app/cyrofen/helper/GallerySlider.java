/*
 * Fills a SliderLayout with one DefaultSliderView per image URL, built in a runnable posted to G's
 * handler, with auto cycling stopped and the indicator hidden. A click looks up the clicked
 * slide's URL in the list and opens FullScreenViewActivity with the whole list and that position.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.content.Intent;

import com.potyvideo.slider.library.Indicators.PagerIndicator;
import com.potyvideo.slider.library.SliderLayout;
import com.potyvideo.slider.library.SliderTypes.BaseSliderView;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.FullScreenViewActivity;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.ArrayList;

public class GallerySlider extends Thread implements BaseSliderView.OnSliderClickListener {
    private Context context;
  public   SliderLayout slider;
    private ArrayList<String> images = new ArrayList<>();
    private String title;

    public GallerySlider(Context context, SliderLayout slider, ArrayList<String> images) {
        this.context = context;
        this.slider = slider;
        this.images = images;
    }

    @Override
    public void run() {
        super.run();
        // run() only posts loadSlides, so all slider changes happen on the handler's thread rather
        // than this one.
        G.getHandler().post(() -> loadSlides());
    }

    private void loadSlides() {
        for (int i = 0; i < images.size(); i++) {
            BaseSliderView slide = new com.potyvideo.slider.library.SliderTypes.DefaultSliderView(context);
            slide.image(images.get(i));
            slide.setScaleType(BaseSliderView.ScaleType.CenterCrop);
            slide.empty(R.drawable.img_banner2);
            slide.error(R.drawable.placeholder);
            slide.setOnSliderClickListener(GallerySlider.this);
            slider.addSlider(slide);
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.stopAutoCycle();
        slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
    }

    @Override
    public void onSliderClick(BaseSliderView slide) {
        String imgRef = slide.getUrl();
        // stays null when the clicked image is not in the list
        String imgPos = null;
        for (String url : images) {
            // indexOf returns the first equal entry, so duplicates map to it: for ["a","b","a"], a
            // click on the third slide sends "0".
            if (imgRef.equals(url)) {
                imgPos = String.valueOf(images.indexOf(url));
                break;
            }
        }

        Intent intent = new Intent(context, FullScreenViewActivity.class);
        intent.putExtra("pic", images);
        intent.putExtra("position", imgPos);
        intent.putExtra("titel", title);
        // Unlike the other sliders, no FLAG_ACTIVITY_NEW_TASK is set on this intent.
        context.startActivity(intent);
    }
}
