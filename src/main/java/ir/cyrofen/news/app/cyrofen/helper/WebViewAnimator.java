/*
 * Static helpers that animate a view's layout height with a decelerating ValueAnimator, writing
 * the animated value into the layout params on each frame. One takes an explicit target height.
 * The other measures the view at its parent's width to find its natural content height and makes
 * it visible first.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WebViewAnimator {

    public static void animateHeight(final View view, int duration, int targetHeight) {
        // Starts from the current laid-out height, which is 0 for a view not yet laid out.
        int prevHeight  = view.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Requires non-null layout params; requestLayout applies each new height.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public static void animateToMeasuredHeight(final View view, int duration) {
        int prevHeight  = view.getHeight();

        // The parent must be a View, as the cast requires.
        int parentWidth = ((View) view.getParent()).getWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
        // Exact parent width with unbounded height gives the full content height, e.g. wrapped
        // text measured at exactly 1080 px wide.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        int targetHeight = view.getMeasuredHeight();
        view.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(prevHeight, targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }
}
