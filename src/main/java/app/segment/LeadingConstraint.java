/*
 * Places children in a horizontal run beside the preceding sibling, using left, centerX and right
 * as margins. Vertical position comes from top, centerY or bottom as absolute values.
 * applyOrderHook stacks a child leftward, from the previous child's left edge or from the
 * container's right edge. applyOffsetHook stacks it rightward after the previous child.
 * applyPositionConstraints records the result in params.snapshot after the base placement.
 */
package app.segment;

import android.view.View;

// AnimationMath.UNSET marks a constraint value that is not set
public final class LeadingConstraint extends FlexLayoutHelper {
   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, AnimLayoutParams params, View previous, long time) {
      super.applyPositionConstraints(container, child, params, previous, time);
      if(params.snapshot != null) {
         // The horizontal snapshot entries record the margins rather than edge distances, and
         // centerX is measured from the left margin.
         params.snapshot.left = params.bounds.leftMargin;
         params.snapshot.top = params.bounds.y;
         params.snapshot.right = params.bounds.rightMargin;
         params.snapshot.bottom = container.getLayoutHeight() - (params.bounds.y + params.bounds.height);
         params.snapshot.centerX = params.bounds.leftMargin + params.bounds.width / 2;
         params.snapshot.centerY = params.bounds.y + params.bounds.height / 2;
      }

   }

   @Override
   protected final void applyOrderHook(FlexContainer container, AnimLayoutParams params, View previous) {
      // Starts from the previous child's x minus its left margin, then steps left by this child's
      // width and right margin. For example, previous x 300 with left margin 10, then width 80 and
      // right margin 5, give x 205. If the previous child has no params, the current x is kept as
      // the start.
      if(previous != null) {
         AnimLayoutParams previousParams = (AnimLayoutParams)previous.getLayoutParams();
         if(previousParams != null && previousParams.bounds != null) {
            params.bounds.x = previousParams.bounds.x - previousParams.bounds.leftMargin;
         }

         params.bounds.x = params.bounds.x - (params.bounds.width + params.bounds.rightMargin);
      } else {
         // The first child is right-aligned: container 400, width 80 and right margin 5 give x
         // 315.
         params.bounds.x = container.getLayoutWidth() - (params.bounds.width + params.bounds.rightMargin);
      }

   }

   @Override
   protected final void applyOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      // Center wins over left for the left margin; right sets the right margin independently.
      if(params.centerX != AnimationMath.UNSET) {
         params.bounds.leftMargin = (int)(AnimationMath.toPixels(params.centerX, time, container.getLayoutWidth()) - (double)(params.bounds.width / 2));
      } else if(params.left != AnimationMath.UNSET) {
         params.bounds.leftMargin = (int)AnimationMath.toPixels(params.left, time, container.getLayoutWidth());
      }

      if(params.right != AnimationMath.UNSET) {
         params.bounds.rightMargin = (int)AnimationMath.toPixels(params.right, time, container.getLayoutWidth());
      }

      // x is added to rather than assigned, so its value on entry counts. Entering at 0 after a
      // child at x 10 with width 50 and right margin 5, with left margin 8, gives x 73.
      if(previous != null) {
         AnimLayoutParams previousParams = (AnimLayoutParams)previous.getLayoutParams();
         if(previousParams != null && previousParams.bounds != null) {
            MeasuredBounds bounds = params.bounds;
            bounds.x += previousParams.bounds.x + previousParams.bounds.width + previousParams.bounds.rightMargin;
         }

         params.bounds.x = params.bounds.x + params.bounds.leftMargin;
      } else {
         params.bounds.x = params.bounds.x + params.bounds.leftMargin;
      }

   }

   @Override
   protected final void applyLineOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      if(params.centerY != AnimationMath.UNSET) {
         params.bounds.y = (int)(AnimationMath.toPixels(params.centerY, time, container.getLayoutHeight()) - (double)(params.bounds.height / 2));
      } else if(params.top != AnimationMath.UNSET) {
         params.bounds.y = (int)AnimationMath.toPixels(params.top, time, container.getLayoutHeight());
      } else if(params.bottom != AnimationMath.UNSET) {
         params.bounds.y = (int)((double)container.getLayoutHeight() - AnimationMath.toPixels(params.bottom, time, container.getLayoutHeight()) - (double)params.bounds.height);
      }

   }
}
