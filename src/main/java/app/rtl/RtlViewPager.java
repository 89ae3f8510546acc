/*
 * When the default locale lays text out right to left, this pager reverses the page order so that
 * page 0 sits at the right end, while callers keep using ordinary indexes. setAdapter wraps the
 * adapter in MirroredPagerAdapter, which reverses each position before calling the real adapter,
 * and getAdapter unwraps it again. getCurrentItem and setCurrentItem translate between the two
 * orders with toMirroredIndex. Page listeners are wrapped in RtlPageChangeListener, and the
 * wrappers are recorded in pageListenerMap so that removal finds them. While the view is attached,
 * an AdapterDataObserver on the real adapter re-positions the pager when the page count changes,
 * and suppressNotifications hides those jumps from listeners.
 */
package app.rtl;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.core.text.TextUtilsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;
import java.util.Map;

public class RtlViewPager extends ViewPager {

    /**
     * Non-null only while registered on a mirrored adapter's delegate, which keeps registration to
     * at most one at a time.
     */
    private DataSetObserver adapterObserver;
    /**
     * True only inside setCurrentItemWithoutNotification, so every RtlPageChangeListener drops the
     * callbacks caused by that jump.
     */
    private boolean suppressNotifications;
    /**
     * Maps each caller's listener to the wrapper actually registered with the superclass.
     */
    private final Map<OnPageChangeListener, RtlPageChangeListener> pageListenerMap = new ArrayMap<>(1);

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // In right-to-left layouts the pages are shown in reverse order
    private int toMirroredIndex(int val) {
        // Negative values and left-to-right layouts pass through unchanged. Otherwise, with 5
        // pages, index 1 becomes 5 - 1 - 1 = 3. A missing adapter yields 0.
        if (val < 0 || !isRtl()) {
            return val;
        }
        return getAdapter() == null ? 0 : (getAdapter().getCount() - val) - 1;
    }

    private void registerAdapterObserver(PagerAdapter adapter) {
        // Only wrapped adapters get an observer. Checking the count right away catches a change
        // made between wrapping and registering.
        if (adapter instanceof MirroredPagerAdapter && this.adapterObserver == null) {
            MirroredPagerAdapter mirroredAdapter = (MirroredPagerAdapter) adapter;
            this.adapterObserver = new AdapterDataObserver(mirroredAdapter);
            mirroredAdapter.registerDataSetObserver(this.adapterObserver);
            mirroredAdapter.checkCountChanged();
        }
    }

    private void unregisterAdapterObserver() {
        // Uses super.getAdapter because this class's getAdapter returns the unwrapped adapter,
        // which would never match the instanceof check.
        PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof MirroredPagerAdapter && this.adapterObserver != null) {
            adapter.unregisterDataSetObserver(this.adapterObserver);
            this.adapterObserver = null;
        }
    }

    private void setCurrentItemWithoutNotification(int item) {
        this.suppressNotifications = true;
        // No smooth scroll is used, so the move completes inside the window where the flag is set.
        this.setCurrentItem(item, false);
        this.suppressNotifications = false;
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // In right-to-left mode the superclass holds the wrapper, so the wrapper is taken out of
        // the map and removed instead of the caller's listener.
        super.removeOnPageChangeListener(this.isRtl() ? this.pageListenerMap.remove(listener) : listener);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(this.toMirroredIndex(item), smoothScroll);
    }

    protected boolean isRtl() {
        // The direction comes from the default locale, not from the view's layout direction, and
        // is read anew on every call.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (this.isRtl()) {
            RtlPageChangeListener rtlListener = new RtlPageChangeListener(listener);
            this.pageListenerMap.put(listener, rtlListener);
            listener = rtlListener;
        }

        super.addOnPageChangeListener(listener);
    }

    /**
     * Callers get back the adapter they set, never the mirrored wrapper.
     */
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof MirroredPagerAdapter) {
            adapter = ((MirroredPagerAdapter) adapter).getDelegate();
        }

        return adapter;
    }

    public int getCurrentItem() {
        return this.toMirroredIndex(super.getCurrentItem());
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is attached only while the view is in a window and is released again in
        // onDetachedFromWindow.
        this.registerAdapterObserver(super.getAdapter());
    }

    protected void onDetachedFromWindow() {
        this.unregisterAdapterObserver();
        super.onDetachedFromWindow();
    }

    public void setAdapter(PagerAdapter adapter) {
        // Any observer on the previous adapter is released before the new one is installed.
        this.unregisterAdapterObserver();
        boolean mirrored = adapter != null && this.isRtl();
        if (mirrored) {
            adapter = new MirroredPagerAdapter(adapter);
            this.registerAdapterObserver(adapter);
        }

        super.setAdapter(adapter);
        // Raw position 0 would show the last page. setCurrentItemWithoutNotification(0) goes
        // through toMirroredIndex, so with 4 pages it selects raw position 3, which is logical
        // page 0, without listeners seeing the jump.
        if (mirrored) {
            this.setCurrentItemWithoutNotification(0);
        }

    }

    public void setCurrentItem(int item) {
        // This one-argument version translates the index in the same way and leaves scrolling to
        // ViewPager's default.
        super.setCurrentItem(this.toMirroredIndex(item));
    }

    /**
     * Registered on the delegate, so it runs when the caller's own adapter reports a change.
     */
    private static class AdapterDataObserver extends DataSetObserver {

        private final MirroredPagerAdapter adapter;

        private AdapterDataObserver(MirroredPagerAdapter adapter) {
            this.adapter = adapter;
        }

        public void onChanged() {
            super.onChanged();
            // The pager's own observer is on the wrapper, so the delegate's change is passed on to
            // it before the current page is moved.
            this.adapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so that the pager already sees the new page count
            // when it is moved.
            this.adapter.checkCountChanged();
        }
    }

    private class MirroredPagerAdapter extends DelegatingPagerAdapter {

        /**
         * The page count seen at construction or at the last detected change. checkCountChanged
         * and setPrimaryItem both use it.
         */
        private int lastCount;

        public MirroredPagerAdapter(PagerAdapter adapter) {
            super(adapter);
            this.lastCount = adapter.getCount();
        }

        // Keeps the current page in place when the number of pages changes
        private void checkCountChanged() {
            // On a change, the pager jumps to old count - 1 before the new count is stored. For
            // example, going from 3 to 4 pages gives setCurrentItemWithoutNotification(2), and
            // toMirroredIndex turns that into raw position 4 - 2 - 1 = 1. An old count of 0 clamps
            // the target to 0.
            int count = this.getCount();
            if (count != this.lastCount) {
                RtlViewPager.this.setCurrentItemWithoutNotification(Math.max(0, this.lastCount - 1));
                this.lastCount = count;
            }

        }

        private int reverseIndex(int index) {
            // Uses the live count. With 4 pages this maps 0↔3 and 1↔2.
            return this.getCount() - index - 1;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, this.reverseIndex(position), object);
        }

        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            // Negative results are PagerAdapter's unchanged and none flags rather than positions,
            // so they must not be mirrored.
            return position >= 0 ? this.reverseIndex(position) : position;
        }

        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(this.reverseIndex(position));
        }

        public float getPageWidth(int position) {
            return super.getPageWidth(this.reverseIndex(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, this.reverseIndex(position));
        }

        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Mirrors against lastCount instead of the live count, so the result matches
            // reverseIndex only while the two counts agree.
            super.setPrimaryItem(container, this.lastCount - position - 1, object);
        }
    }

    private class RtlPageChangeListener implements OnPageChangeListener {

        private final OnPageChangeListener delegate;
        /**
         * Starts at -1 and afterwards holds the last mirrored position sent to onPageScrolled.
         */
        private int lastPosition;

        private RtlPageChangeListener(OnPageChangeListener delegate) {
            this.lastPosition = -1;
            this.delegate = delegate;
        }

        private int mirrorPosition(int position) {
            // Uses the unwrapped adapter's count. With no adapter, the position is returned
            // unchanged.
            PagerAdapter adapter = RtlViewPager.this.getAdapter();
            return adapter != null ? adapter.getCount() - position - 1 : position;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!RtlViewPager.this.suppressNotifications) {
                // Between pages, the raw position is the left page, and in reversed order the page
                // to its right has the lower logical index. With 5 pages, raw 1 at offset 0.25
                // gives mirrorPosition(2) = 2, reported with offset 0.75.
                if (positionOffset != 0f || positionOffsetPixels != 0) {
                    position = mirrorPosition(position + 1);
                } else
                    position = mirrorPosition(position);

                this.lastPosition = position;
                // Only a positive offset is flipped. The pixel offset is passed through as it was
                // given.
                this.delegate.onPageScrolled(
                        lastPosition,
                        positionOffset > 0f ? 1f - positionOffset : positionOffset,
                        positionOffsetPixels
                );
            }
        }

        public void onPageScrollStateChanged(int state) {
            if (!RtlViewPager.this.suppressNotifications) {
                // Scroll states carry no position, so they pass through without mirroring.
                this.delegate.onPageScrollStateChanged(state);
            }

        }

        public void onPageSelected(int position) {
            if (!RtlViewPager.this.suppressNotifications)
                this.delegate.onPageSelected(mirrorPosition(position));
        }
    }
}
