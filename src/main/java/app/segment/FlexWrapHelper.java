/*
 * Overrides the flex helper's hooks to stack children vertically. The offset hook sets x from
 * centerX, left or right. The line-offset hook sets the vertical margins and puts y below the
 * previous child. After the base position constraints, the child's resulting edges are copied into
 * its snapshot when it has one.
 */
package app.segment;

import android.view.View;

/**
 * Vertical flow (alignment 3): each child goes below the previous visible one, after that child's
 * bottom margin and its own top margin. The horizontal position comes from centerX, left or right as
 * in free-form. The line hook stacks the children upwards from the container's bottom instead.
 */
public final class FlexWrapHelper extends FlexLayoutHelper {
   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, AnimLayoutParams params, View previous, long time) {
      // The snapshot's top and bottom hold the vertical margins rather than absolute edges, right
      // is measured from the container's width, and centerY is the top margin plus half the
      // height.
      super.applyPositionConstraints(container, child, params, previous, time);
      if(params.snapshot != null) {
         params.snapshot.left = params.bounds.x;
         params.snapshot.top = params.bounds.topMargin;
         params.snapshot.right = container.getLayoutWidth() - (params.bounds.x + params.bounds.width);
         params.snapshot.bottom = params.bounds.bottomMargin;
         params.snapshot.centerX = params.bounds.x + params.bounds.width / 2;
         params.snapshot.centerY = params.bounds.topMargin + params.bounds.height / 2;
      }
   }

   @Override
   protected final void applyLineHook(FlexContainer container, AnimLayoutParams params, View previous) {
      if(previous != null) {
         AnimLayoutParams previousParams = (AnimLayoutParams)previous.getLayoutParams();
         if(previousParams != null && previousParams.bounds != null) {
            // Upward stacking starts from the previous child's y less its top margin, then
            // subtracts this child's height and bottom margin. Example: previous y 500 with top
            // margin 10, height 100 and bottom margin 20 gives 490 - 120 = 370. If the previous
            // child has no params, this child's own y is the base.
            params.bounds.y = previousParams.bounds.y - previousParams.bounds.topMargin;
         }
         params.bounds.y = params.bounds.y - (params.bounds.height + params.bounds.bottomMargin);
      } else {
         // The first child sits on the container's bottom, above its bottom margin: 800 - (100 +
         // 20) = 680.
         params.bounds.y = container.getLayoutHeight() - (params.bounds.height + params.bounds.bottomMargin);
      }
   }

   @Override
   protected final void applyOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      if(params.centerX != AnimationMath.UNSET) {
         // centerX wins over left and left over right; with none set, x keeps its value. Half the
         // width uses integer division: centerX 200 px with width 101 gives 200 - 50 = 150.
         params.bounds.x = (int)(AnimationMath.toPixels(params.centerX, time, container.getLayoutWidth()) - (double)(params.bounds.width / 2));
      } else if(params.left != AnimationMath.UNSET) {
         params.bounds.x = (int)AnimationMath.toPixels(params.left, time, container.getLayoutWidth());
      } else if(params.right != AnimationMath.UNSET) {
         params.bounds.x = (int)((double)container.getLayoutWidth() - AnimationMath.toPixels(params.right, time, container.getLayoutWidth()) - (double)params.bounds.width);
      }
   }

   @Override
   protected final void applyLineOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      if(params.centerY != AnimationMath.UNSET) {
         // The top margin comes from centerY or top; the bottom margin comes only from bottom.
         params.bounds.topMargin = (int)(AnimationMath.toPixels(params.centerY, time, container.getLayoutHeight()) - (double)(params.bounds.height / 2));
      } else if(params.top != AnimationMath.UNSET) {
         params.bounds.topMargin = (int)AnimationMath.toPixels(params.top, time, container.getLayoutHeight());
      }
      if(params.bottom != AnimationMath.UNSET) {
         params.bounds.bottomMargin = (int)AnimationMath.toPixels(params.bottom, time, container.getLayoutHeight());
      }
      if(previous != null) {
         AnimLayoutParams previousParams = (AnimLayoutParams)previous.getLayoutParams();
         if(previousParams != null && previousParams.bounds != null) {
            // y is added to, not replaced: it gains the previous child's bottom edge with its
            // bottom margin, then this child's top margin. Example: previous y 0, height 100,
            // bottom margin 10 and a top margin of 5 give 115 when y starts at 0.
            params.bounds.y += previousParams.bounds.y + previousParams.bounds.height + previousParams.bounds.bottomMargin;
         }
      }
      params.bounds.y = params.bounds.y + params.bounds.topMargin;
   }
}
