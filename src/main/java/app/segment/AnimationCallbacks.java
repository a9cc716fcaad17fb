/*
 * Forwards Animator lifecycle events to a WidgetAnimation, using the owner's fields as shared
 * state. On start it applies the start frame and fires the start callback, but only when there is
 * no delay. Each repeat runs the iteration callback with the owner as its argument. On end it
 * applies the final state unless the owner was cancelled, then fires the end callback with the
 * elapsed time. onAnimationCancel does nothing, so cancellation is seen only through
 * owner.cancelled.
 */
package app.segment;

import android.animation.Animator;
import android.util.SparseArray;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class AnimationCallbacks implements Animator.AnimatorListener {

    private SparseArray sparseArray;
    final WidgetAnimation owner;

    AnimationCallbacks(WidgetAnimation owner, SparseArray sparseArray){

        this.owner = owner;
        this.sparseArray = sparseArray;

    }

    @Override
    public final void onAnimationCancel(Animator animation){

    }

    @Override
    public final void onAnimationEnd(Animator animation){

        // Only the final state and the posted AnimationEndTask depend on cancellation; the end
        // callback below fires in both cases.
        if (!this.owner.cancelled){

            this.owner.applyFinalState(this.sparseArray);

            if (this.owner.view != null)
                this.owner.view.post(new AnimationEndTask(this));

        }

        // The elapsed total is delay plus duration times iterationCount (a single play when no
        // count was given, -1). For example, delay 100, duration 300 and 2 iterations give 700.
        if (this.owner.endCallback != null && this.owner.endCallback != LuaNil.nil)
            this.owner.fireCallback(this.owner.endCallback, this.owner.delay + this.owner.animationDuration * (this.owner.iterationCount < 0 ? 1 : this.owner.iterationCount));

    }

    @Override
    public final void onAnimationRepeat(Animator animator){

        if (this.owner.iterationEndCallback != null && this.owner.iterationEndCallback != LuaNil.nil){

            // A failing script callback is printed and swallowed, so later repeats still run.
            try{

                ((Function) this.owner.iterationEndCallback).execute(new Object[]{ this.owner });

            }catch (Exception e){

                e.printStackTrace();

            }

        }

    }

    @Override
    public final void onAnimationStart(Animator animator){

        // With a nonzero delay this listener does nothing at start.
        if (this.owner.delay == 0){

            if (this.owner.view != null)
                WidgetAnimation.applyDirectionFrameOf(this.owner, this.sparseArray, this.owner.startMode);

            if (this.owner.startCallback != null && this.owner.startCallback != LuaNil.nil)
                this.owner.fireCallback(this.owner.startCallback, this.owner.delay);

        }

    }

}
