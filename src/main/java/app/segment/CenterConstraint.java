package app.segment;

import android.view.View;

// 9221120237041090560L marks a constraint value that is not set
public final class CenterConstraint extends FlexLayoutHelper {
   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, AnimLayoutParams params, View previous, long time) {
      super.applyPositionConstraints(container, child, params, previous, time);
      // The snapshot stores edges relative to the parent. Example: x 10, width 80, parent 200
      // gives left 10, right 110, centerX 50.
      if(params.snapshot != null) {
         params.snapshot.left = params.bounds.x;
         params.snapshot.top = params.bounds.y;
         params.snapshot.right = container.getParentWidth() - (params.bounds.x + params.bounds.width);
         params.snapshot.bottom = container.getParentHeight() - (params.bounds.y + params.bounds.height);
         params.snapshot.centerX = params.bounds.x + params.bounds.width / 2;
         params.snapshot.centerY = params.bounds.y + params.bounds.height / 2;
      }

   }

   @Override
   protected final void applyMainAxisHook(FlexContainer container, AnimLayoutParams params, long time) {
      // A centre plus one edge makes the size twice their distance. Example: centre 100 and left
      // 40 give width 120.
      if(params.preferredWidth == 9221120237041090560L) {
         if(params.centerX != 9221120237041090560L) {
            int center = (int)AnimationMath.resolve(params.centerX, time, container.getParentWidth());
            if(params.left != 9221120237041090560L) {
               int width = 2 * (center - (int)AnimationMath.resolve(params.left, time, container.getParentWidth()));
               // 1073741824 is MeasureSpec.EXACTLY, so the width is applied as an exact size.
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width <= 0?0:width, 1073741824);
            } else if(params.right != 9221120237041090560L) {
               int width = 2 * (container.getParentWidth() - (int)AnimationMath.resolve(params.right, time, container.getParentWidth()) - center);
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0?width:0, 1073741824);
            }
         } else if(params.left != 9221120237041090560L) {
            int left = (int)AnimationMath.resolve(params.left, time, container.getParentWidth());
            if(params.right != 9221120237041090560L) {
               int width = container.getParentWidth() - (int)AnimationMath.resolve(params.right, time, container.getParentWidth()) - left;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0?width:0, 1073741824);
            }
         }
      }

   }

   @Override
   protected final void applyOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      // Centre takes precedence over left, and left over right. Right is measured in from the
      // parent's far edge.
      if(params.centerX != 9221120237041090560L) {
         params.bounds.x = (int)(AnimationMath.resolve(params.centerX, time, container.getParentWidth()) - (double)(params.bounds.width / 2));
      } else if(params.left != 9221120237041090560L) {
         params.bounds.x = (int)AnimationMath.resolve(params.left, time, container.getParentWidth());
      } else if(params.right != 9221120237041090560L) {
         params.bounds.x = (int)((double)container.getParentWidth() - AnimationMath.resolve(params.right, time, container.getParentWidth()) - (double)params.bounds.width);
      }

   }

   @Override
   protected final void applyCrossOffsetHook(FlexContainer container, AnimLayoutParams params, long time) {
      // Same derivation on the vertical axis, using top, bottom and centerY.
      if(params.preferredHeight == 9221120237041090560L) {
         if(params.centerY != 9221120237041090560L) {
            int center = (int)AnimationMath.resolve(params.centerY, time, container.getParentHeight());
            if(params.top != 9221120237041090560L) {
               int height = 2 * (center - (int)AnimationMath.resolve(params.top, time, container.getParentHeight()));
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height <= 0?0:height, 1073741824);
            } else if(params.bottom != 9221120237041090560L) {
               int height = 2 * (container.getParentHeight() - (int)AnimationMath.resolve(params.bottom, time, container.getParentHeight()) - center);
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0?height:0, 1073741824);
            }
         } else if(params.top != 9221120237041090560L) {
            int top = (int)AnimationMath.resolve(params.top, time, container.getParentHeight());
            if(params.bottom != 9221120237041090560L) {
               int height = container.getParentHeight() - (int)AnimationMath.resolve(params.bottom, time, container.getParentHeight()) - top;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0?height:0, 1073741824);
            }
         }
      }

   }

   @Override
   protected final void applyLineOffsetHook(FlexContainer container, AnimLayoutParams params, View previous, long time) {
      // Vertical placement order: centerY, then top, then bottom.
      if(params.centerY != 9221120237041090560L) {
         params.bounds.y = (int)(AnimationMath.resolve(params.centerY, time, container.getParentHeight()) - (double)(params.bounds.height / 2));
      } else if(params.top != 9221120237041090560L) {
         params.bounds.y = (int)AnimationMath.resolve(params.top, time, container.getParentHeight());
      } else if(params.bottom != 9221120237041090560L) {
         params.bounds.y = (int)((double)container.getParentHeight() - AnimationMath.resolve(params.bottom, time, container.getParentHeight()) - (double)params.bounds.height);
      }

   }
}
