/*
 * Builds a new array one longer than the input, copies the given animators in order and puts the
 * extra one last; the input array is left unchanged.
 */
package app.recycler.animation.util;

import android.animation.Animator;

public class AnimatorUtil {

    public static Animator[] appendAnimator(Animator[] animators, Animator animator) {
        Animator[] result = new Animator[(animators.length + 1)];
        int length = 0;
        for (Animator item : animators) {
            result[length] = item;
            length++;
        }
        result[length] = animator;
        return result;
    }
}
