package ir.cyrofen.news.app.cyrofen.custom;

import android.view.View;

import com.potyvideo.slider.library.Animations.BaseAnimationInterface;

/**
 * Slide change animation of the news banner: the caption bar of a slide is hidden while the pager
 * moves and fades in once the new slide is in place.
 */
public class CustomAnimation implements BaseAnimationInterface {

    private static View caption(View slide) {
        return slide.findViewById(com.daimajia.slider.library.R.id.description_layout);
    }

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        if (caption(current) != null) caption(current).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        if (caption(next) != null) caption(next).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        View caption = caption(view);
        if (caption != null) {
            caption.setAlpha(0f);
            caption.setVisibility(View.VISIBLE);
            caption.animate().alpha(1f).setDuration(500).start();
        }
    }
}
