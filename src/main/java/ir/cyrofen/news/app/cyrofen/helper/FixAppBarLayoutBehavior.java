/*
 * AppBarLayout behavior that, after the default nested scroll handling, stops a non-touch nested
 * scroll once the app bar sits at a limit: fully expanded while the scroll moves up, or fully
 * collapsed while it moves down.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Before the child scrolls, the requested dy is checked.
        fixFocusOnScroll(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // After the child scrolls, only the leftover dyUnconsumed is checked.
        fixFocusOnScroll(dyUnconsumed, child, target, type);
    }

    private void fixFocusOnScroll(int dy, AppBarLayout child, View target, int type) {
        // type 1 is the non-touch (fling) scroll
        if (type == 1) {
            // Offset 0 means fully expanded and minus the total scroll range means fully
            // collapsed; with a range of 200, offset -200 and dy 30, the scroll is stopped.
            int topOffset = getTopAndBottomOffset();
            if ((dy < 0 && topOffset == 0)
                    || (dy > 0 && topOffset == -child.getTotalScrollRange())) {
                // stop the fling once the app bar has reached its limit
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
