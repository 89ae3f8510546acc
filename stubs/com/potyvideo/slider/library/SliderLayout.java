// Stand-in for the potyvideo image slider (com.potyvideo.slider.library): hands on to the served daimajia slider 1.1.5.
package com.potyvideo.slider.library;

import android.content.Context;
import android.util.AttributeSet;

/** addSlider, setPresetTransformer(Transformer), setIndicatorVisibility, setCustomIndicator, setCustomAnimation,
 *  setDuration, startAutoCycle, stopAutoCycle, removeAllSliders: daimajia's. */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
