/*
 * Slides each newly shown item up into place, starting half the RecyclerView's measured height
 * below its slot and moving to 0, alongside the base class fade-in.
 */
package app.recycler.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TranslateYAnimationAdapter<T extends RecyclerView.ViewHolder> extends BaseAnimationAdapter<T> {
    public TranslateYAnimationAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public Animator[] createAnimators(View view) {
        // The right shift by one halves the height; for example, 800 px gives a start offset of
        // 400.
        return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", new float[]{(float) (this.recyclerView.getMeasuredHeight() >> 1), 0.0f})};
    }
}
