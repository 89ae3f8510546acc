/*
 * Wraps another PagerAdapter and forwards each PagerAdapter call it overrides to that adapter
 * unchanged. A subclass can then override only the calls whose arguments or results it must change
 * and inherit the plain forwarding for the rest. The wrapped adapter is fixed at construction and
 * can be read back through getDelegate.
 */
package app.rtl;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class DelegatingPagerAdapter extends PagerAdapter {

    /**
     * The wrapped adapter. It is final, so one wrapper always speaks for the same adapter.
     */
    private final PagerAdapter delegate;

    /**
     * There is no null check here, so a null delegate only fails later, with a
     * NullPointerException on the first forwarded call.
     */
    protected DelegatingPagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        delegate.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return delegate.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return delegate.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    /**
     * Observers are attached to the delegate, not to this wrapper, so they hear the delegate's own
     * change notifications.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved and restored state belongs entirely to the delegate, and this wrapper adds nothing
        // of its own to it.
        delegate.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    /**
     * Lets owners unwrap the adapter, for example to hand callers back the adapter they originally
     * supplied.
     */
    public PagerAdapter getDelegate() {
        return delegate;
    }
}
