// Stand-in for the potyvideo slider's page indicator: the served daimajia PagerIndicator (IndicatorVisibility is its).
package com.potyvideo.slider.library.Indicators;

import android.content.Context;
import android.util.AttributeSet;

public class PagerIndicator extends com.daimajia.slider.library.Indicators.PagerIndicator {

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
