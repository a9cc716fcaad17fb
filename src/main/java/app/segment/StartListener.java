/*
 * Runs the owner's start callback, with the owner's delay, when the animator starts; the end,
 * cancel and repeat notices do nothing.
 */
package app.segment;

import android.animation.Animator;

import com.solvavo.vm.LuaNil;

/** Fires the start callback of an animation played without keyframes. */
final class StartListener implements Animator.AnimatorListener {
    private final WidgetAnimation owner;

    StartListener(WidgetAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Skipped when there is no callback, whether it is null or LuaNil.nil.
        if (owner.startCallback != null && owner.startCallback != LuaNil.nil) {
            owner.fireCallback(owner.startCallback, owner.delay);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
