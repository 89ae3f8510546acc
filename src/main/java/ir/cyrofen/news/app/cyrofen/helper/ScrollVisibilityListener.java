/*
 * Scroll listener that turns RecyclerView scroll deltas into onShow and onHide calls, tracking the
 * current state so each fires only on a change.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides after more than 20 px of downward scrolling and shows after more than 20 px upward. It
 * also shows whenever the layout manager's findFirstVisibleItemPosition() returns 0.
 */
public abstract class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    /**
     * Sums dy only in the direction that would flip the state, down while shown and up while
     * hidden, and resets on each flip.
     */
    private int scrollOffset = 0;
    private boolean controlsShown = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The layout manager must be a LinearLayoutManager. At the first item, controls are shown
        // without resetting scrollOffset.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            if (!controlsShown) {
                onShow();
                controlsShown = true;
            }
        } else if (scrollOffset > 20 && controlsShown) {
            onHide();
            controlsShown = false;
            scrollOffset = 0;
        } else if (scrollOffset < -20 && !controlsShown) {
            onShow();
            controlsShown = true;
            scrollOffset = 0;
        }

        // dy is added after the checks, so a flip comes on the event after the sum passes 20:
        // while shown, dy 15 then 10 sums to 25, and the next event hides.
        if((controlsShown && dy > 0) || (!controlsShown && dy < 0)) {
            scrollOffset += dy;
        }
    }

    public abstract void onShow();

    public abstract void onHide();
}
