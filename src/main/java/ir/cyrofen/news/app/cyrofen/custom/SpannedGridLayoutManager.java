/*
 * onLayoutChildren computes a rectangle in content coordinates for every adapter position. fill
 * then attaches only the rectangles that overlap the window once shifted up by scrollOffset.
 * Scrolling changes scrollOffset and calls fill again without recomputing positions; the
 * rectangles are rebuilt only on a new layout pass. itemRects, scrollOffset and contentHeight are
 * written by onLayoutChildren and read by fill, scrollVerticallyBy and the scroll-bar methods.
 */
package ir.cyrofen.news.app.cyrofen.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling grid of equal cells in which each item covers the columns and rows its
 * SpanSize gives; items are packed in order into the first free place, row by row, from the
 * right in a right-to-left layout. A cell is as high as its width divided by cellAspectRatio.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    public interface GridSpanLookup {
        SpanSize getSpanSize(int position);
    }

    public static class SpanSize {
        final int width;
        final int height;

        public SpanSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final GridSpanLookup spanLookup;
    private final int columns;
    private final float cellAspectRatio;
    /**
     * Rectangle of each adapter position, indexed by position, before the scroll offset is
     * subtracted.
     */
    private final List<Rect> itemRects = new ArrayList<>();
    /**
     * Pixels the content is scrolled down, kept between 0 and contentHeight minus the view height.
     */
    private int scrollOffset;
    private int contentHeight;

    public SpannedGridLayoutManager(GridSpanLookup spanLookup, int columns, float cellAspectRatio) {
        this.spanLookup = spanLookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        itemRects.clear();
        // Integer division: with 1000 px usable and 3 columns each cell is 333 px, leaving 1 px
        // unused; with cellAspectRatio 1.5 that cell is 222 px high.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = (int) (cellWidth / cellAspectRatio);
        // One boolean array per grid row, true where a cell is already covered; rows are added
        // only as items reach them.
        List<boolean[]> taken = new ArrayList<>();
        int rows = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            SpanSize span = spanLookup.getSpanSize(position);
            // Spans are clamped to width 1..columns and height at least 1, so a 5-wide span in a
            // 3-column grid is placed 3 wide and the search below always succeeds.
            int width = Math.min(Math.max(span.width, 1), columns);
            int height = Math.max(span.height, 1);
            int row = 0;
            int column = 0;
            // Scans row by row, then column by column, for the first free width-by-height block;
            // the row loop has no bound and ends because rows not yet in taken count as free.
            search:
            for (row = 0; ; row++) {
                for (column = 0; column + width <= columns; column++) {
                    if (isFree(taken, row, column, width, height)) {
                        break search;
                    }
                }
            }
            for (int r = row; r < row + height; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[columns]);
                }
                for (int c = column; c < column + width; c++) {
                    taken.get(r)[c] = true;
                }
            }
            rows = Math.max(rows, row + height);
            // In right-to-left layout grid column 0 is the rightmost: with 4 columns, an item at
            // column 0 of width 2 gets left = 4 - 0 - 2 = 2.
            int left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? columns - column - width : column;
            itemRects.add(new Rect(getPaddingLeft() + left * cellWidth, getPaddingTop() + row * cellHeight,
                    getPaddingLeft() + (left + width) * cellWidth, getPaddingTop() + (row + height) * cellHeight));
        }
        contentHeight = rows * cellHeight + getPaddingTop() + getPaddingBottom();
        // Keeps an old offset valid when the content shrinks; if the content is shorter than the
        // view, the inner min is negative and the outer max makes it 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        fill(recycler);
    }

    private static boolean isFree(List<boolean[]> taken, int row, int column, int width, int height) {
        // Rows at or past taken.size() have not been created and are empty, so only existing rows
        // are checked.
        for (int r = row; r < row + height && r < taken.size(); r++) {
            for (int c = column; c < column + width; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void fill(RecyclerView.Recycler recycler) {
        // All attached views go to scrap first and only visible ones are re-added; whatever
        // remains in scrap is recycled at the end.
        detachAndScrapAttachedViews(recycler);
        for (int position = 0; position < itemRects.size(); position++) {
            Rect rect = itemRects.get(position);
            // Skips rectangles lying wholly above or below the visible window from scrollOffset to
            // scrollOffset plus the view height.
            if (rect.bottom - scrollOffset < 0 || rect.top - scrollOffset > getHeight()) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
        }
        // Iterates over a copy because recycling a scrapped view removes it from the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Limits dy to the content left: at scrollOffset 100, content 1500 and height 1000, dy 600
        // becomes 400 and dy -300 becomes -100.
        int scrolled = Math.max(-scrollOffset, Math.min(dy, contentHeight - getHeight() - scrollOffset));
        // When content is shorter than the view, the upper limit can be negative; a downward
        // scroll then moves nothing instead of scrolling back up.
        if (dy > 0 && scrolled < 0) {
            scrolled = 0;
        }
        scrollOffset += scrolled;
        fill(recycler);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // At least the view height, so the range never falls below the extent.
        return Math.max(contentHeight, getHeight());
    }
}
