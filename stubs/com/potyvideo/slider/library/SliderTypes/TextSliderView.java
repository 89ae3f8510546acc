// Stand-in for the potyvideo slider's TextSliderView: shows the image with the served daimajia layout.
package com.potyvideo.slider.library.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.R;

/**
 * Inflates the text layout, fills its description view, then binds the image.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        ((TextView) v.findViewById(R.id.description)).setText(getDescription());
        bindEventAndShow(v, target);
        return v;
    }
}
