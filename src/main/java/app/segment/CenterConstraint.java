/*
 * Resolves a child's size and position inside a FlexContainer from its inset and center
 * constraints, each converted to pixels against the container's layout width or height at the
 * given time. The main-axis and cross-offset hooks fill bounds.width and bounds.height, but only
 * when no explicit size is set. The offset hooks then place bounds.x and bounds.y from whichever
 * constraint wins: center over left or top, and left or top over right or bottom.
 * applyPositionConstraints records the final rectangle in params.snapshot after the base placement
 * runs.
 */
package app.segment;

import android.view.View;

// AnimationMath.UNSET marks a constraint value that is not set
public final class CenterConstraint extends FlexLayoutHelper {
   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, AnimLayoutParams params, View previous, long time) {
      super.applyPositionConstraints(container, child, params, previous, time);
      // Snapshot values are distances from each container edge plus the center point. For example,
      // a 100-wide box at x 50 in a 400-wide container records left 50, right 250 and centerX 100.
      if(params.snapshot != null) {
         params.snapshot.left = params.bounds.x;
         params.snapshot.top = params.bounds.y;
         params.snapshot.right = container.getLayoutWidth() - (params.bounds.x + params.bounds.width);
         params.snapshot.bottom = container.getLayoutHeight() - (params.bounds.y + params.bounds.height);
         params.snapshot.centerX = params.bounds.x + params.bounds.width / 2;
         params.snapshot.centerY = params.bounds.y + params.bounds.height / 2;
      }

   }

   @Override
   protected final void applyMainAxisHook(FlexContainer container, AnimLayoutParams params, long time) {
      // Width is derived only when no explicit width is given and two horizontal constraints fix
      // it. Center with left or right gives twice the half-span, and left with right gives the gap
      // between them. Negative results clamp to 0 and are stored as an EXACTLY measure spec.
      if(params.widthValue == AnimationMath.UNSET) {
         if(params.centerX != AnimationMath.UNSET) {
            int center = (int)AnimationMath.toPixels(params.centerX, time, container.getLayoutWidth());
            if(params.left != AnimationMath.UNSET) {
               // For example, center 200 and left 150 give width 2 × 50 = 100.
               int width = 2 * (center - (int)AnimationMath.toPixels(params.left, time, container.getLayoutWidth()));
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width <= 0?0:width, View.MeasureSpec.EXACTLY);
            } else if(params.right != AnimationMath.UNSET) {
               // Mirrors the left case from the right edge: container 400, right 50 and center 300
               // give 2 × (400 − 50 − 300) = 100.
               int width = 2 * (container.getLayoutWidth() - (int)AnimationMath.toPixels(params.right, time, container.getLayoutWidth()) - center);
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0?width:0, View.MeasureSpec.EXACTLY);
            }
         } else if(params.left != AnimationMath.UNSET) {
            int left = (int)AnimationMath.toPixels(params.left, time, container.getLayoutWidth());
            if(params.right != AnimationMath.UNSET) {
               int width = container.getLayoutWidth() - (int)AnimationMath.toPixels(params.right, time, container.getLayoutWidth()) - left;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0?width:0, View.MeasureSpec.EXACTLY);
            }
         }
      }

   }

   @Override
   protected final void applyOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      if(params.centerX != AnimationMath.UNSET) {
         // Half the width is taken with integer division before the subtraction, so center 200 and
         // width 101 give x 150.
         params.bounds.x = (int)(AnimationMath.toPixels(params.centerX, time, container.getLayoutWidth()) - (double)(params.bounds.width / 2));
      } else if(params.left != AnimationMath.UNSET) {
         params.bounds.x = (int)AnimationMath.toPixels(params.left, time, container.getLayoutWidth());
      } else if(params.right != AnimationMath.UNSET) {
         // Right-anchored case: container 400, right 20 and width 100 give x 280.
         params.bounds.x = (int)((double)container.getLayoutWidth() - AnimationMath.toPixels(params.right, time, container.getLayoutWidth()) - (double)params.bounds.width);
      }

   }

   @Override
   protected final void applyCrossOffsetHook(FlexContainer container, AnimLayoutParams params, long time) {
      // Same derivation as the width case, applied to height with centerY, top and bottom.
      if(params.heightValue == AnimationMath.UNSET) {
         if(params.centerY != AnimationMath.UNSET) {
            int center = (int)AnimationMath.toPixels(params.centerY, time, container.getLayoutHeight());
            if(params.top != AnimationMath.UNSET) {
               int height = 2 * (center - (int)AnimationMath.toPixels(params.top, time, container.getLayoutHeight()));
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height <= 0?0:height, View.MeasureSpec.EXACTLY);
            } else if(params.bottom != AnimationMath.UNSET) {
               int height = 2 * (container.getLayoutHeight() - (int)AnimationMath.toPixels(params.bottom, time, container.getLayoutHeight()) - center);
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0?height:0, View.MeasureSpec.EXACTLY);
            }
         } else if(params.top != AnimationMath.UNSET) {
            int top = (int)AnimationMath.toPixels(params.top, time, container.getLayoutHeight());
            if(params.bottom != AnimationMath.UNSET) {
               int height = container.getLayoutHeight() - (int)AnimationMath.toPixels(params.bottom, time, container.getLayoutHeight()) - top;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0?height:0, View.MeasureSpec.EXACTLY);
            }
         }
      }

   }

   @Override
   protected final void applyLineOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      if(params.centerY != AnimationMath.UNSET) {
         // Vertical counterpart of applyOffsetHook, with centerY taking precedence over top and
         // top over bottom.
         params.bounds.y = (int)(AnimationMath.toPixels(params.centerY, time, container.getLayoutHeight()) - (double)(params.bounds.height / 2));
      } else if(params.top != AnimationMath.UNSET) {
         params.bounds.y = (int)AnimationMath.toPixels(params.top, time, container.getLayoutHeight());
      } else if(params.bottom != AnimationMath.UNSET) {
         params.bounds.y = (int)((double)container.getLayoutHeight() - AnimationMath.toPixels(params.bottom, time, container.getLayoutHeight()) - (double)params.bounds.height);
      }

   }
}
