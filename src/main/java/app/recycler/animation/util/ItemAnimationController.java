/*
 * Decides which RecyclerView item views get an entrance animation and how long each waits, so that
 * items appearing together start one after another. animate plays only for positions beyond the
 * last one animated, so scrolling back or rebinding shows no animation. The first animated
 * position and its start time anchor later delays. Running animator sets are stored by view hash
 * code so that cancelAnimation can end one when its view is rebound.
 */
package app.recycler.animation.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

public class ItemAnimationController {
    private final RecyclerView recyclerView;
    private boolean animationEnabled = true;
    /**
     * All times are in milliseconds. Each later item waits delayPerItem more than the one before,
     * counted from initialDelay after the first start, and each set runs for duration.
     */
    private int delayPerItem = 100;
    private int duration = 300;
    /**
     * -1 means no animation has started yet. startAnimation sets it once, and nothing here resets
     * it.
     */
    private long firstAnimationTime;
    private int firstAnimatedPosition;
    private int initialDelay = 150;
    /**
     * The highest position animated so far; only larger positions animate, which keeps animations
     * forward-only.
     */
    private int lastAnimatedPosition;
    private final SparseArray<Animator> runningAnimators = new SparseArray<>();

    public ItemAnimationController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.firstAnimationTime = -1;
        this.firstAnimatedPosition = -1;
        this.lastAnimatedPosition = -1;
    }

    private void startAnimation(int i, View view, Animator[] animators) {
        if (this.firstAnimationTime == -1) {
            this.firstAnimationTime = SystemClock.uptimeMillis();
        }
        // The view is hidden before the delayed start so that it does not show in its final place
        // and then jump.
        ViewCompat.setAlpha(view, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setStartDelay((long) computeDelay(i));
        animatorSet.setDuration((long) this.duration);
        animatorSet.start();
        // Keyed by view hash code, so a rebound view replaces its old entry; cancelAnimation looks
        // it up by the same key.
        this.runningAnimators.put(view.hashCode(), animatorSet);
    }

    // Items far past the visible range get a fixed per-item delay (staggered by grid column);
    // otherwise the delay is staggered relative to when the first item started animating.
    @SuppressLint("NewApi")
    private int computeDelay(int i) {
        // Both casts require a LinearLayoutManager or a subclass such as GridLayoutManager; any
        // other layout manager throws ClassCastException here.
        int lastVisible = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int firstVisible = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // Widens the visible range to cover items already animated past the last fully visible
        // one.
        if (this.lastAnimatedPosition > lastVisible) {
            lastVisible = this.lastAnimatedPosition;
        }
        int visibleSpan = lastVisible - firstVisible;
        int firstPosition = this.firstAnimatedPosition;
        int delay;
        // Positions within about one visible span of the first animated item stagger from the
        // first start time. For example, with first position 0 started at time T and an
        // initialDelay of 150, position 3 bound at T+100 waits 150+300-100 = 350 ms; the delay is
        // clamped to 0 if that moment has already passed.
        if (visibleSpan + 1 >= (i - 1) - firstPosition) {
            delay = Math.max(0, (int) (-SystemClock.uptimeMillis() + this.firstAnimationTime + this.initialDelay + (i - firstPosition) * this.delayPerItem));
        } else {
            // Beyond that range, as in a fast scroll, the item waits a fixed delayPerItem, with
            // grid columns staggered on top.
            delay = this.delayPerItem;
            if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // With i % getSpanCount() equal to 2, the delay is 100 + 2*100 = 300 ms.
                delay += this.delayPerItem * (i % ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Delay[");
                stringBuilder.append(i);
                stringBuilder.append("]=*");
                stringBuilder.append(lastVisible);
                stringBuilder.append("|");
                stringBuilder.append(firstVisible);
                stringBuilder.append("|");
            }
        }
        StringBuilder summaryBuilder = new StringBuilder();
        summaryBuilder.append("Delay[");
        summaryBuilder.append(i);
        summaryBuilder.append("]=");
        summaryBuilder.append(delay);
        summaryBuilder.append("|");
        summaryBuilder.append(lastVisible);
        summaryBuilder.append("|");
        summaryBuilder.append(firstVisible);
        summaryBuilder.append("|");
        return delay;
    }

    public void animate(int i, View view, Animator[] animators) {
        // Positions at or below lastAnimatedPosition are ignored, so each position animates at
        // most once while moving forward; the first call fixes firstAnimatedPosition.
        if (this.animationEnabled && i > this.lastAnimatedPosition) {
            if (this.firstAnimatedPosition == -1) {
                this.firstAnimatedPosition = i;
            }
            startAnimation(i, view, animators);
            this.lastAnimatedPosition = i;
        }
    }

    public void cancelAnimation(View view) {
        int hashCode = view.hashCode();
        Animator animator = this.runningAnimators.get(hashCode);
        if (animator != null) {
            // end() jumps the animator to its final values, so the view is left fully visible and
            // in place rather than mid-animation.
            animator.end();
            this.runningAnimators.remove(hashCode);
        }
    }
}
