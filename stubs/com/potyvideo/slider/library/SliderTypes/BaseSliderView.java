// Stand-in for the potyvideo slider's slide: the served daimajia BaseSliderView, with a click listener of this type.
package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;

/** description, image, setScaleType(ScaleType), empty, error, bundle, getBundle, getUrl: daimajia's. */
public abstract class BaseSliderView extends com.daimajia.slider.library.SliderTypes.BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected BaseSliderView(Context context) {
        super(context);
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        super.setOnSliderClickListener(slider -> listener.onSliderClick((BaseSliderView) slider));
        return this;
    }
}
