/*
 * Wraps another RecyclerView adapter and forwards item counts, ids, view types, holder creation
 * and view lifecycle callbacks to it, adding only an entrance animation on bind. Subclasses supply
 * createAnimators. animateView appends a fade from alpha 0 to 1 and hands the set to an
 * ItemAnimationController, which decides from the position whether and when to play it. Data
 * observers are registered on both this adapter and the wrapped one, so change notifications from
 * the wrapped adapter reach the RecyclerView.
 */
package app.recycler.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.animation.util.AnimatorUtil;
import app.recycler.animation.util.ItemAnimationController;

public abstract class BaseAnimationAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private ItemAnimationController animationController;
    /**
     * Protected so subclasses can size their animations from it, as TranslateYAnimationAdapter
     * does with the measured height.
     */
    protected RecyclerView recyclerView;
    private RecyclerView.Adapter<T> wrappedAdapter;

    public BaseAnimationAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        this.wrappedAdapter = adapter;
        this.animationController = new ItemAnimationController(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * The fade is appended after the subclass animators so that all of them play together; the
     * controller skips the whole set for positions it has already animated.
     */
    private void animateView(View view, int i) {
        this.animationController.animate(i, view, AnimatorUtil.appendAnimator(createAnimators(view), ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f})));
    }

    @Override
    public int getItemCount() {
        return this.wrappedAdapter.getItemCount();
    }

    public abstract Animator[] createAnimators(View view);

    @Override
    public long getItemId(int i) {
        return this.wrappedAdapter.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        return this.wrappedAdapter.getItemViewType(i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(T t, int i) {
        this.wrappedAdapter.onBindViewHolder(t, i);
        // Binding runs first so the view holds its new content. Any animator still running on this
        // recycled view is then ended before a new one may start, so two sets never drive the same
        // view.
        this.animationController.cancelAnimation(t.itemView);
        animateView(t.itemView, i);
    }

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.wrappedAdapter.onCreateViewHolder(viewGroup, i);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(T t) {
        return this.wrappedAdapter.onFailedToRecycleView(t);
    }

    @Override
    public void onViewAttachedToWindow(T t) {
        this.wrappedAdapter.onViewAttachedToWindow(t);
    }

    @Override
    public void onViewDetachedFromWindow(T t) {
        this.wrappedAdapter.onViewDetachedFromWindow(t);
    }

    @Override
    public void onViewRecycled(T t) {
        this.wrappedAdapter.onViewRecycled(t);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer goes to both the base class and the wrapped adapter; unregisterAdapterDataObserver mirrors this, so
        // keep the two in step.
        super.registerAdapterDataObserver(observer);
        this.wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        this.wrappedAdapter.unregisterAdapterDataObserver(observer);
    }
}
