// Stand-in for FABRevealLayout (com.truizlop.fabreveallayout): its button reveals the second child, and back.
package com.truizlop.fabreveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** Children: a FloatingActionButton, the main view, then the secondary view (hidden until revealed). */
public class FABRevealLayout extends RelativeLayout {

    private View fab;
    private View mainView;
    private View secondaryView;
    private OnRevealChangeListener listener;

    public FABRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton && fab == null) fab = child;
            else if (mainView == null) mainView = child;
            else if (secondaryView == null) secondaryView = child;
        }
        if (secondaryView != null) secondaryView.setVisibility(GONE);
        if (fab != null) fab.setOnClickListener(v -> revealSecondaryView());
    }

    public void setOnRevealChangeListener(OnRevealChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Also switches instantly here, where the library animates back.
     */
    public void revealMainView() {
        show(mainView, VISIBLE);
        show(fab, VISIBLE);
        show(secondaryView, GONE);
        if (listener != null) listener.onMainViewAppeared(this, mainView);
    }

    /**
     * Swaps visibility at once with no animation, unlike the library's FABRevealLayout, which
     * animates the button and the reveal of the secondary view.
     */
    public void revealSecondaryView() {
        show(secondaryView, VISIBLE);
        show(fab, GONE);
        show(mainView, GONE);
        if (listener != null) listener.onSecondaryViewAppeared(this, secondaryView);
    }

    private static void show(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }
}
