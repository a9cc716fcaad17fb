/*
 * Runs keyframe animations on a LuaWidget through Android property animators and puts the widget
 * back in a chosen state when they stop. play takes a snapshot of the widget's current layout,
 * style and raw attribute values, reads the timing options and event callbacks, and turns each
 * keyframe map into PropertyValuesHolders through buildKeyframes. It then builds one
 * ObjectAnimator that targets the widget. The static interpolate* helpers take the animation as
 * their first argument and write an in-between value for one property onto the widget, using the
 * snapshot fields as fallbacks. applyFinalState and cleanAnimations read the same snapshot when
 * the run ends or is cancelled, so play must run before either of them.
 */
package app.segment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public final class WidgetAnimation extends WidgetAnimationBase {

  /**
   * Layout values captured by play with the -1L argument and handed back to the matching setters
   * with the same argument in applyFinalState when fillMode is 3 or 1.
   */
  private Object flexWidth, flexHeight, flexTop, flexBottom, flexLeft, flexRight;
  private Object flexMaxHeight, flexMinHeight, flexMaxWidth, flexMinWidth, flexCenterX, flexCenterY;
  /**
   * Opacity and z-index as they were when play ran; interpolateOpacity and interpolateZIndex fall
   * back to them when an endpoint is unset.
   */
  float opacity, zIndex;
  private Object anchorPoint;

  /**
   * Raw attribute tables read in play; applyFinalState writes them back unchanged only when
   * fillMode is 1.
   */
  private Object widthTable, heightTable, topTable, bottomTable,
      leftTable, rightTable, maxHeightTable, minHeightTable,
      maxWidthTable, minWidthTable, centerXTable, centerYTable;
  private Object opacityTable, zIndexTable, transformTable, backgroundColorTable,
      anchorPointTable, gradientBorderTable, borderWidthTable, borderColorTable, cornerRadiusTable;

  /**
   * Transform as it was when play ran; interpolateTransform may set its 3D flag when either
   * endpoint is 3D, and applyFinalState restores it.
   */
  Object transform;

  /**
   * Rotation endpoints copied from TransformState.rotation by interpolateTransform, kept apart
   * from rotateStart/rotateEnd, which get the shortest-path treatment.
   */
  float rotationStart, rotationEnd;

  /**
   * Stays nil, or holds either the widget's gradient table or a color int parsed from a color
   * string; applyFinalState picks the setter by that type.
   */
  private Object backgroundColor = LuaNil.nil;

  private Object gradientBorder = LuaNil.nil;

  private Object borderWidth = LuaNil.nil;

  private Object borderColor = LuaNil.nil;

  private Object cornerRadius = LuaNil.nil;

  /**
   * Null until play builds one, and null again after cleanAnimations or when no keyframe produced
   * a flex holder.
   */
  public ValueAnimator animator = null;

  /**
   * Set only by cleanAnimations when it is asked for the final state.
   */
  boolean cancelled = false;

  /**
   * Working endpoints for interpolateTransform, refilled on every frame. When an endpoint is not a
   * transform, only scale, translate and rotate are reset to identity, so the axis values and
   * rotation keep whatever an earlier frame stored.
   */
  float rotateStart = 0.0F;
  float rotateEnd = 0.0F;
  float scaleXStart = 1.0F;
  float scaleYStart = 1.0F;
  float scaleXEnd = 1.0F;
  float scaleYEnd = 1.0F;
  float translateXStart = 0.0F;
  float translateYStart = 0.0F;
  float translateXEnd = 0.0F;
  float translateYEnd = 0.0F;
  float axisXStart = 0.0F;
  float axisXEnd = 0.0F;
  float axisYStart = 0.0F;
  float axisYEnd = 0.0F;
  float axisZStart = 0.0F;
  float axisZEnd = 0.0F;

  /**
   * Created lazily on the first transform frame and reused after that, so the same object is
   * passed to setTransform on every frame.
   */
  TransformState currentTransform = null;

  /**
   * Creates an animation for the given widget.
   */
  public WidgetAnimation(LuaWidget widget) {
    // Only the widget is stored here; every other piece of animation state is filled in by play.
    this.widget = widget;
  }

  /**
   * Blends two ARGB colors one channel at a time as from + (to - from) * ratio, with each product
   * truncated to int. Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives alpha 255 and 127 for each
   * color channel, so 0xFF7F7F7F. With ratio in 0..1 every channel stays in 0..255. Addition binds
   * tighter than the shifts, so each sum is shifted into place before the ORs join the channels.
   */
  private static int blendColors(int from, int to, float ratio) {
    int fromA = from >> 24 & 0xff;
    int fromR = from >> 16 & 0xff;
    int fromG = from >> 8 & 0xff;
    int fromB = from & 0xff;
    return fromA + (int) (((to >> 24 & 0xff) - fromA) * ratio) << 24
        | fromR + (int) (((to >> 16 & 0xff) - fromR) * ratio) << 16
        | (int) (((to >> 8 & 0xff) - fromG) * ratio) + fromG << 8
        | (int) (((to & 0xff) - fromB) * ratio) + fromB;
  }

  @Override
  public final void play(SparseArray keyframes, boolean shouldStart, Object options, Object events) {
    // A null keyframe set still creates and starts an animator on the view with no property
    // holders, so only the StartListener runs.
    if (keyframes == null) {
      view = widget.getWidget();
      animator = ObjectAnimator.ofPropertyValuesHolder(view);
      animator.addListener(new StartListener(this));
      animator.start();
      return;
    }
    // An empty keyframe set does nothing, and the earlier animator and snapshot are left
    // untouched.
    if (keyframes.size() <= 0) {
      return;
    }
    if (widget.isParentTypeFlex()) {
      view = widget.getWidget();
      if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
        widget.getParent().getWidget().getMeasuredHeight();
        widget.getParent().getWidget().getMeasuredWidth();
      }
    } else {
      view = widget.getWidget();
      if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
        widget.getParent().getWidget().getMeasuredHeight();
        widget.getParent().getWidget().getMeasuredWidth();
      }
    }
    // Takes the snapshot before any frame is applied, so applyFinalState can restore what the
    // widget looked like before the run.
    this.keyframes = keyframes;
    this.flexWidth = widget.getFlexWidth(-1L);
    this.flexHeight = widget.getFlexHeight(-1L);
    this.flexTop = widget.getFlexTop(-1L);
    this.flexBottom = widget.getFlexBottom(-1L);
    this.flexLeft = widget.getFlexLeft(-1L);
    this.flexRight = widget.getFlexRight(-1L);

    this.flexMaxHeight = widget.getFlexMaxHeight(-1L);
    this.flexMinHeight = widget.getFlexMinHeight(-1L);
    this.flexMaxWidth = widget.getFlexMaxWidth(-1L);
    this.flexMinWidth = widget.getFlexMinWidth(-1L);
    this.flexCenterX = widget.getFlexCenterX(-1L);
    this.flexCenterY = widget.getFlexCenterY(-1L);
    this.opacity = widget.getOpacity();
    this.zIndex = widget.getZIndex();
    this.anchorPoint = widget.getAnchorPointValues();
    this.borderWidth = widget.getBorderWidth();
    this.gradientBorder = widget.getGradientBorder();
    this.transform = widget.getTransform();
    // Only a gradient table or a color string is kept; any other value leaves backgroundColor at
    // nil, so applyFinalState skips it unless the property is being animated.
    if (widget.getBackgroundColor() != LuaNil.nil) {
      if (widget.getBackgroundColor() instanceof LuaTable) {
        this.backgroundColor = widget.getBackgroundColor();
      } else if (widget.getBackgroundColor() instanceof String) {
        this.backgroundColor = ColorParser.parseColor(widget.getBackgroundColor());
      }
    }

    if (widget.getBorderColor() != LuaNil.nil) {
      this.borderColor = ColorParser.parseColor(widget.getBorderColor());
    }
    this.cornerRadius = widget.getCornerRadius();
    this.widthTable = widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
    this.heightTable = widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
    this.topTable = widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
    this.bottomTable = widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
    this.leftTable = widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
    this.rightTable = widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
    this.maxHeightTable = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
    this.minHeightTable = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
    this.maxWidthTable = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH);
    this.minWidthTable = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH);
    this.centerXTable = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
    this.centerYTable = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
    this.opacityTable = widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
    this.zIndexTable = widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
    this.transformTable = widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
    this.anchorPointTable = widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
    this.borderWidthTable = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
    this.gradientBorderTable = widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
    this.borderColorTable = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
    this.cornerRadiusTable = widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
    this.backgroundColorTable = widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);

    // Without a view, the measured sizes inherited from the base class keep their earlier values.
    if (view != null) {
      measuredWidth = view.getMeasuredWidth();
      measuredHeight = view.getMeasuredHeight();
    }
    // Defaults used when options is nil: no duration, iteration count -1 (the repeat count is left
    // as is), direction 0, no delay and fill mode 3 (restore the snapshot).
    this.animationDuration = 0;
    iterationCount = -1;
    direction = 0;
    delay = 0;
    fillMode = 3;
    startCallback = null;
    endCallback = null;
    iterationEndCallback = null;
    if (options != LuaNil.nil) {
      Object obj = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
      if (obj != LuaNil.nil) {
        obj = ArgUtils.convert(obj, 1);
        if (obj != null) {
          // Option values are in seconds and are stored in milliseconds, truncated: 0.25 becomes
          // 250. Negative results are clamped to 0 just below.
          this.animationDuration = (int) (((Double) obj).floatValue() * 1000);
        }
        if (this.animationDuration < 0) {
          this.animationDuration = 0;
        }
      }

      obj = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
      if (obj != LuaNil.nil) {
        obj = ArgUtils.convert(obj, 1);
        if (obj != null) {
          this.delay = (int) (((Double) obj).floatValue() * 1000);
        }
        if (this.delay < 0) {
          this.delay = 0;
        }
      }

      obj = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
      if (obj != LuaNil.nil) {
        obj = ArgUtils.convert(obj, 1);
        if (obj != null) {
          // Fill mode is not range-checked. Only 0 to 3 have any effect in applyFinalState and
          // applyDirectionFrame.
          fillMode = (int) ((Double) obj).floatValue();
        }
      }

      obj = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
      if (obj != LuaNil.nil) {
        obj = ArgUtils.convert(obj, 1);
        if (obj != null) {
          this.direction = (int) ((Double) obj).floatValue();
        }
      }

      obj = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
      if (obj != LuaNil.nil) {
        obj = ArgUtils.convert(obj, 1);
        if (obj != null) {
          this.iterationCount = (int) ((Double) obj).floatValue();
        }
        // A negative count given in options becomes a single run. The unset default of -1 never
        // reaches this check.
        if (this.iterationCount < 0) {
          this.iterationCount = 1;
        }
      }
    }

    // Events are read only when they are neither null nor nil; if they are, all three callbacks
    // stay null.
    if (events != null) {
      if (events != LuaNil.nil) {
        this.endCallback = ((LuaTable) events).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);

        this.startCallback = ((LuaTable) events).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
        this.iterationEndCallback = ((LuaTable) events).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
      }
    }

    ArrayList<PropertyValuesHolder> arrayList = new ArrayList<PropertyValuesHolder>();
    ArrayList<PropertyValuesHolder> flexPropertyHolderList = new ArrayList<PropertyValuesHolder>();

    // SparseArray order is by ascending key, so keyframe maps are processed in key order.
    for (int i = 0; i < keyframes.size(); i++) {
      TreeMap curKeyframeMap = (TreeMap) keyframes.get(keyframes.keyAt(i));

      buildKeyframes(curKeyframeMap, arrayList, flexPropertyHolderList);

    }
    // The animator is built only from the flex holders. If none exist, animator stays null and the
    // block below (listeners, delay, start) is skipped entirely.
    PropertyValuesHolder[] propertyValuesHolders = new PropertyValuesHolder[flexPropertyHolderList.size()];
    flexPropertyHolderList.toArray(propertyValuesHolders);
    animator = null;
    if (propertyValuesHolders.length > 0) {
      animator = ObjectAnimator.ofPropertyValuesHolder(widget, propertyValuesHolders);

      // an iteration count of 0 repeats forever
      if (iterationCount == 0) {
        animator.setRepeatCount(-1);
      } else if (iterationCount > 0) {
        // The repeat count excludes the first run, so an iteration count of 3 gives 2 repeats and
        // 3 runs in all.
        animator.setRepeatCount(iterationCount - 1);
      }

      // Directions 2 and 3 alternate on each repeat, while 1 and 3 (below) run each pass through a
      // reversing interpolator, so direction 3 combines both.
      if (direction == 2 || direction == 3) {
        animator.setRepeatMode(ValueAnimator.REVERSE);
      }
      animator.setStartDelay(delay);
    }

    if (animator != null) {
      animator.setDuration(animationDuration);
      if (direction == 1 || direction == 3) {
        animator.setInterpolator(new ReverseInterpolator());
      } else {
        animator.setInterpolator(new LinearInterpolator());
      }
      animator.addUpdateListener(new UpdateListener(this));

      AnimationCallbacks animationCallbacks = new AnimationCallbacks(this, keyframes);
      animator.addListener(animationCallbacks);

      // apply the starting frame while the start is delayed
      if (delay > 0) {
        // Puts the starting frame on the widget at once so it does not sit in its old state for
        // the delay; the posted DelayedStart runs after the same delay, but only when a view
        // exists.
        applyDirectionFrame(keyframes, startMode);
        if (view != null)
          view.postDelayed(new DelayedStart(this), delay);
      }

      if (shouldStart) {
        animator.start();
      }

      // The holders are already inside the animator, so the lists are cleared once it has been
      // configured.
      arrayList.clear();
      flexPropertyHolderList.clear();
    }
    return;
  }

  // Builds one property holder per animated property of the given keyframe map
  private void buildKeyframes(TreeMap curKeyframeMap, ArrayList<PropertyValuesHolder> arrayList,
      ArrayList<PropertyValuesHolder> flexPropertyHolderList) {
    // Once set, animated and flex stay true for the rest of this map, so a single weight value
    // switches every later keyframe of the map to float keyframes, and a single flex property
    // sends all of its holders to the flex list.
    boolean animated = false;
    HashMap<String, ArrayList<Keyframe>> keyFrameMap = new HashMap<String, ArrayList<Keyframe>>();
    boolean flex = false;
    String prpName = null;
    Object inv = null;
    Keyframe keyFrame;
    // Keys are percentages of the run; because the map is a TreeMap, times come out in ascending
    // order.
    for (Float timeKey : (Set<Float>) curKeyframeMap.keySet()) {
      float time = timeKey;
      SparseArray timedPropertyList = (SparseArray) curKeyframeMap.get(time);
      for (int propKey = 0; propKey < timedPropertyList.size(); propKey++) {
        AnimationValue animationValue = (AnimationValue) timedPropertyList.get(timedPropertyList.keyAt(propKey));
        float value = animationValue.value;
        int propName = animationValue.propertyName;
        Object flexValue;
        // add the first key frame
        if (time != 0 && keyFrameMap.size() == 0) {
          AnimationValue startKeyFrame = null;
          Float animatedFloatValue;
          if (propName == 0) {
            // Layout start values are read in pixels; adjustFlexValue replaces a NaN reading with
            // a computed value when the parent is a flex layout.
            Double current = (Double) widget.getFlexHeight(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(0, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexHeight";
          } else if (propName == 1) {
            Double current = (Double) widget.getFlexWidth(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(1, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexWidth";
          } else if (propName == 3) {
            Double current = (Double) widget.getFlexTop(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(3, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexTop";
          } else if (propName == 4) {
            Double current = (Double) widget.getFlexLeft(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(4, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexLeft";
          } else if (propName == 2) {
            // Weight is the only property given a plain float start frame; every other start frame
            // wraps an AnimationValue.
            animatedFloatValue = widget.getWeight();
            animated = true;
            prpName = "weight";
          } else if (propName == 6) {
            Double current = (Double) widget.getFlexRight(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(6, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexRight";
          } else if (propName == 5) {
            Double current = (Double) widget.getFlexBottom(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(5, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexBottom";
          } else if (propName == 24) {
            Double current = (Double) widget.getFlexMaxHeight(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(24, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexMaxHeight";
          } else if (propName == 23) {
            Double current = (Double) widget.getFlexMinHeight(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(23, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexMinHeight";
          } else if (propName == 22) {
            Double current = (Double) widget.getFlexMaxWidth(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(22, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexMaxWidth";
          } else if (propName == 21) {
            Double current = (Double) widget.getFlexMinWidth(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(21, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexMinWidth";
          } else if (propName == 25) {
            Double current = (Double) widget.getFlexCenterX(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(25, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexCenterX";
          } else if (propName == 26) {
            Double current = (Double) widget.getFlexCenterY(AnimationValue.UNIT_PX);
            startKeyFrame = new AnimationValue(26, current, Integer.valueOf(0));
            startKeyFrame.unit = AnimationValue.UNIT_PX;
            adjustFlexValue(startKeyFrame);
            animatedFloatValue = null;
            prpName = "flexCenterY";
          } else if (propName == 27) {
            startKeyFrame = new AnimationValue(27, Float.valueOf(widget.getOpacity()), Integer.valueOf(0));
            animatedFloatValue = null;
            prpName = "opacity";
          } else if (propName == 28) {
            startKeyFrame = new AnimationValue(28, Float.valueOf(widget.getZIndex()), Integer.valueOf(0));
            animatedFloatValue = null;
            prpName = "zIndex";
          } else if (propName == 7) {
            // A fresh TransformState(true) is used as the transform start instead of the widget's
            // current transform.
            startKeyFrame = new AnimationValue(7, new TransformState(true), Integer.valueOf(0));
            animatedFloatValue = null;
            prpName = "transform";
          } else if (propName == 29) {
            startKeyFrame = new AnimationValue(29, widget.getDefaultBackgroundColor(), Integer.valueOf(0), false);
            animatedFloatValue = null;
            prpName = "backgroundColor";
          } else if (propName == 30) {
            startKeyFrame = new AnimationValue(30, widget.getAnchorPointValues(), Integer.valueOf(0), false);
            animatedFloatValue = null;
            prpName = "anchorPoint";
          } else if (propName == 31) {
            startKeyFrame = new AnimationValue(31, widget.getDefaultGradientBorderColor(), Integer.valueOf(0), false);
            animatedFloatValue = null;
            prpName = "borderColorGradient";
          } else if (propName == 32) {
            startKeyFrame = new AnimationValue(32, Integer.valueOf(widget.widgetSkin.getBorderWidth()), Integer.valueOf(0));
            animatedFloatValue = null;
            prpName = "borderWidth";
          } else if (propName == 33) {
            startKeyFrame = new AnimationValue(33, Integer.valueOf(widget.widgetSkin.getBorderColor()), Integer.valueOf(0),
                false);
            animatedFloatValue = null;
            prpName = "borderColor";
          } else if (propName == 34) {
            startKeyFrame = new AnimationValue(34, Integer.valueOf(widget.widgetSkin.getCornerRadius()), Integer.valueOf(0));
            animatedFloatValue = null;
            prpName = "cornerRadius";
          } else {
            animatedFloatValue = null;
          }

          if (!animated) {
            // The start frame reads either the AnimationValue built above or, for weight, the
            // float captured from the widget.
            keyFrame = Keyframe.ofObject(0, startKeyFrame);
          } else {
            keyFrame = Keyframe.ofFloat(0, animatedFloatValue.floatValue());
          }
          keyFrame.setInterpolator(getInterpolator(inv));
          ArrayList<Keyframe> curList = keyFrameMap.get(prpName);
          if (curList == null) {
            curList = new ArrayList<Keyframe>();
          }
          curList.add(keyFrame);
          keyFrameMap.put(prpName, curList);
          flexValue = animatedFloatValue;
        } else {
          flexValue = null;
        }
        // Remembered for the next value, but it is only read by the start-frame branch above.
        inv = animationValue.interpolator;
        if (propName == 0) {
          prpName = "flexHeight";
          flexValue = value;
          flex = true;
        } else if (propName == 1) {
          prpName = "flexWidth";
          flexValue = value;
          flex = true;
        } else if (propName == 3) {
          prpName = "flexTop";
          flexValue = 0.0F + value;
          flex = true;
        } else if (propName == 4) {
          prpName = "flexLeft";
          flexValue = 0.0F + value;
          flex = true;
        } else if (propName == 5) {
          prpName = "flexBottom";
          flexValue = 0.0F + value;
          flex = true;
        } else if (propName == 6) {
          prpName = "flexRight";
          flexValue = 0.0F + value;
          flex = true;
        } else if (propName == 2) {
          prpName = "weight";
          flexValue = value;
        }

        if (propName == 24) {
          flexValue = value;
          prpName = "flexMaxHeight";
          flex = true;
        } else if (propName == 23) {
          flexValue = value;
          prpName = "flexMinHeight";
          flex = true;
        } else if (propName == 22) {
          flexValue = value;
          prpName = "flexMaxWidth";
          flex = true;
        } else if (propName == 21) {
          flexValue = value;
          prpName = "flexMinWidth";
          flex = true;
        } else if (propName == 25) {
          flexValue = value;
          prpName = "flexCenterX";
          flex = true;
        } else if (propName == 26) {
          flexValue = value;
          prpName = "flexCenterY";
          flex = true;
        } else if (propName == 27) {
          flexValue = value;
          prpName = "opacity";
          flex = true;
        } else if (propName == 28) {
          flexValue = value;
          prpName = "zIndex";
          flex = true;
        } else if (propName == 7) {
          flexValue = value;
          // Transform targets are resolved against the widget before they become keyframes.
          if (ValueTypes.isTransform(animationValue.objectValue)) {
            ((TransformState) animationValue.objectValue).resolve(widget);
          }
          prpName = "transform";
          flex = true;
        } else if (propName == 29) {
          prpName = "backgroundColor";
          flexValue = animationValue.objectValue;
          flex = true;
        } else if (propName == 30) {
          prpName = "anchorPoint";
          flexValue = animationValue.objectValue;
          flex = true;
        } else if (propName == 31) {
          prpName = "borderColorGradient";
          flexValue = animationValue.objectValue;
          flex = true;
        } else if (propName == 32) {
          prpName = "borderWidth";
          flexValue = animationValue.value;
          flex = true;
        } else if (propName == 33) {
          prpName = "borderColor";
          flexValue = animationValue.objectValue;
          flex = true;
        } else if (propName == 34) {
          prpName = "cornerRadius";
          flexValue = animationValue.value;
          flex = true;
        }
        // Converts percent to animator fraction: a key of 50 becomes 0.5.
        float temptime = time / 100.0F;
        //add the appropriate keyframe depending on animated or flex
        if (animated) {
          keyFrame = Keyframe.ofFloat(temptime, ((Float) flexValue).floatValue());
        } else {
          // Object keyframes carry the whole AnimationValue rather than flexValue; the
          // ColorEvaluator set below receives these values.
          keyFrame = Keyframe.ofObject(temptime, animationValue);
        }
        ArrayList<Keyframe> curList = keyFrameMap.get(prpName);
        if (curList == null) {
          curList = new ArrayList<Keyframe>();
        }
        curList.add(keyFrame);
        keyFrameMap.put(prpName, curList);
      }
    }

    if (keyFrameMap.size() > 0) {
      Object[] keys = keyFrameMap.keySet().toArray();
      for (int i = 0; i < keys.length; i++) {
        String key = (String) keys[i];
        ArrayList<Keyframe> keyFlist = keyFrameMap.get(key);
        if (keyFlist.size() > 0) {
          // Pads each property so it ends at fraction 1 with its last value. Frames at 0 and 0.6
          // get a third frame at 1.0 with the 0.6 value, so the property holds from 60% to the
          // end.
          if (keyFlist.get(keyFlist.size() - 1).getFraction() != 1) {
            Keyframe tempKeyFrame = keyFlist.get(keyFlist.size() - 1);
            Object objVal = tempKeyFrame.getValue();
            keyFlist.add(Keyframe.ofObject(1, objVal));
          }
        }
        Keyframe[] kFrameArr = new Keyframe[keyFlist.size()];
        keyFlist.toArray(kFrameArr);
        PropertyValuesHolder animatedPropertyHolder = PropertyValuesHolder.ofKeyframe(key, kFrameArr);
        // Object keyframes need the custom evaluator, and float keyframes use the holder's default
        // one.
        if (!animated) {
          animatedPropertyHolder.setEvaluator(new ColorEvaluator(this, widget));
        }
        if (flex) {
          flexPropertyHolderList.add(animatedPropertyHolder);
        } else {
          arrayList.add(animatedPropertyHolder);
        }
      }
    }
  }

  /**
   * Colors arrive as unparsed values and are parsed on each frame. When only one endpoint exists,
   * that color is set without blending; when both exist, they are blended at fraction key. Type 29
   * selects the background color and any other type selects the border color. Any exception, from
   * parsing or from the setter, is caught and leaves that frame unapplied.
   */
  private void interpolateColor(AnimationValue startAnimationValue,
      AnimationValue endAnimationValue,
      float key, int propertyType) {
    try {
      if ((startAnimationValue.objectValue == null) && (endAnimationValue.objectValue == null)) {

      } else if ((startAnimationValue.objectValue == null) && (endAnimationValue.objectValue != null)) {
        int endColor = ColorParser.parseColor(endAnimationValue.objectValue);
        if (propertyType == 29) {
          widget.setBackgroundColor(endColor);
        } else {
          widget.setBorderColor(endColor);
        }
      } else if ((startAnimationValue.objectValue != null) && (endAnimationValue.objectValue == null)) {
        int startColor = ColorParser.parseColor(startAnimationValue.objectValue);
        if (propertyType == 29) {
          widget.setBackgroundColor(startColor);
        } else {
          widget.setBorderColor(startColor);
        }
      } else {
        int startColor = ColorParser.parseColor(startAnimationValue.objectValue);
        int endColor = ColorParser.parseColor(endAnimationValue.objectValue);
        int interpolatedColor = blendColors(startColor, endColor, key);
        if (propertyType == 29) {
          widget.setBackgroundColor(interpolatedColor);
        } else {
          widget.setBorderColor(interpolatedColor);
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Static bridge that lets code outside an instance call the private applyDirectionFrame.
   */
  static void applyDirectionFrameOf(WidgetAnimation animation, SparseArray keyframes, int mode) {
    animation.applyDirectionFrame(keyframes, mode);
  }

  /**
   * NaN marks an unset endpoint, which falls back to the opacity captured in play. Because of the
   * else-if, only one endpoint is replaced. Example: 0.2 to 1.0 at fraction 0.5 sets 0.6.
   */
  static void interpolateOpacity(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    float start = startValue.value;
    float end = endValue.value;
    if (Float.isNaN(start)) {
      start = animation.opacity;
    } else if (Float.isNaN(end)) {
      end = animation.opacity;
    }
    float current = (end - start) * fraction + start;
    animation.widget.setOpacity(current);
  }

  /**
   * The propertyType argument is ignored; 31 is always passed, so the gradient goes to the border.
   */
  static void interpolateGradientBorder(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction, int propertyType) {
    animation.interpolateGradient(startValue, endValue, fraction, 31);
  }

  /**
   * Puts the starting frame back on the widget and fires the start callback with the delay value.
   * cleanAnimations calls it for delayed animators that have already started.
   */
  final void resetAnimationState() {

    applyDirectionFrame(this.keyframes, startMode);
    if (startCallback != null && startCallback != LuaNil.nil) {
      fireCallback(startCallback, this.delay);
    }
  }

  /**
   * Only affects flex parents: a NaN start value is replaced by computeValue at offset 0 for the
   * same property, and any value already present is left alone.
   */
  private void adjustFlexValue(AnimationValue startKeyFrame) {
    if (widget.isParentTypeFlex()) {
      if (Float.isNaN(startKeyFrame.value)) {
        float val = computeValue(0, startKeyFrame.propertyName);
        startKeyFrame.value = val;
      }
    }
  }

  /**
   * Gradient tables are interpolated index by index. When only one side exists, that gradient is
   * applied as is. Each table must have both colors and stops, or neither; a missing side falls
   * back to the skin for the start and to the start for the end, and an angle of -1 counts as
   * unset. LuaErrors are raised again with the same code and messages, and any other exception is
   * swallowed.
   */
  final void interpolateGradient(AnimationValue startAnimationValue,
      AnimationValue endAnimationValue,
      float key, int propertyType) {
    LuaTable startGradient = (LuaTable) startAnimationValue.objectValue;
    LuaTable endGradient = (LuaTable) endAnimationValue.objectValue;
    if ((startGradient == null) && (endGradient == null)) {

    } else if ((endGradient == null)) {
      try {
        if (propertyType == 29) {
          widget.setGradientBackground(widget.getGradientBackgroundColors(startGradient),
              widget.getGradientBackgroundAngle(startGradient),
              widget.getGradientBackgroundColorStops(startGradient));
        } else if (propertyType == 31) {
          widget.setGradientBorder(widget.getGradientBackgroundColors(startGradient),
              widget.getGradientBackgroundAngle(startGradient),
              widget.getGradientBackgroundColorStops(startGradient));
        }
      } catch (LuaError e) {
        throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
      } catch (Exception e) {
      }
    } else if ((startGradient == null)) {
      try {
        if (propertyType == 29) {
          widget.setGradientBackground(widget.getGradientBackgroundColors(endGradient),
              widget.getGradientBackgroundAngle(endGradient),
              widget.getGradientBackgroundColorStops(endGradient));
        } else if (propertyType == 31) {
          widget.setGradientBorder(widget.getGradientBackgroundColors(endGradient),
              widget.getGradientBackgroundAngle(endGradient),
              widget.getGradientBackgroundColorStops(endGradient));
        }
      } catch (LuaError e) {
        throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
      } catch (Exception e) {
      }
    } else {
      try {
        int[] startColors = widget.getGradientBackgroundColors(startGradient);
        int startAngle = widget.getGradientBackgroundAngle(startGradient);
        float[] startStops = widget.getGradientBackgroundColorStops(startGradient);
        int[] endColors = widget.getGradientBackgroundColors(endGradient);
        int endAngle = widget.getGradientBackgroundAngle(endGradient);
        float[] endStops = widget.getGradientBackgroundColorStops(endGradient);
        // A table that has colors without stops, or stops without colors, on either side is
        // rejected with error 605.
        if ((startColors != null) && (startStops == null) || (endColors != null) && (endStops == null) ||
            (startColors == null) && (startStops != null) || (endColors == null) && (endStops != null)) {
          throw new LuaError(605, "Invalid Arguments",
              "Number of colors must be same as part of animation");
        }
        if (startColors == null) {
          startColors = widget.widgetSkin.getGradientColors();
        }
        if (endColors == null) {
          endColors = startColors;
        }
        if (startStops == null) {
          startStops = widget.widgetSkin.getGradientColorStops();
        }
        if (endStops == null) {
          endStops = startStops;
        }
        if (startAngle == -1) {
          startAngle = widget.widgetSkin.getGradientAngle();
        }
        if (endAngle == -1) {
          endAngle = startAngle;
        }
        // The start gradient sets how many colors there are; the end needs at least that many
        // colors and stops, and any extra entries at the end are ignored.
        int colorsCount = startColors.length;
        if (endColors.length < colorsCount || endStops.length < colorsCount) {
          throw new LuaError(605, "Invalid Arguments",
              "Number of colors must be same as part of animation");
        }
        int[] gradColors = new int[colorsCount];
        float[] colorStops = new float[colorsCount];
        for (int i = 0; i < colorsCount; i++) {
          int interpolatedColor = blendColors(startColors[i], endColors[i], key);
          gradColors[i] = interpolatedColor;
          float interpolatedStops = startStops[i] + (endStops[i] - startStops[i]) * key;
          colorStops[i] = interpolatedStops;
        }
        // The angle is interpolated linearly and truncated: 0 to 90 at 0.5 gives 45.
        int interpolatedAngle = (int) (startAngle + (endAngle - startAngle) * key);
        if (propertyType == 29) {
          widget.setGradientBackground(gradColors, interpolatedAngle, colorStops);
        } else if (propertyType == 31) {
          widget.setGradientBorder(gradColors, interpolatedAngle, colorStops);
        }
      } catch (LuaError e) {
        throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
      } catch (Exception e) {
      }
    }
  }

  /**
   * Both -1 and NaN mean unset. An unset start always takes the snapshot; an unset end takes the
   * snapshot only when the start is set. Example: 2 to 8 at 0.25 sets 3.5.
   */
  static void interpolateZIndex(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    float start = startValue.value;
    float end = endValue.value;
    // -1 and NaN mean that no z-index is given
    if (!Float.isNaN(start) && start != -1.0F) {
      if (Float.isNaN(end) || end == -1.0F) {
        end = animation.zIndex;
      }
    } else {
      start = animation.zIndex;
    }
    if (start == end) {
      animation.widget.setZIndex(start);
    } else {
      float current;
      // If one side is still -1 after the fallback, the other side is used without interpolation.
      if (start == -1.0F && end == -1.0F) {
        current = -1.0F;
      } else if (start == -1.0F) {
        current = end;
      } else if (end == -1.0F) {
        current = start;
      } else {
        current = (end - start) * fraction + start;
      }
      animation.widget.setZIndex(current);
    }
  }

  /**
   * The propertyType argument is ignored; 33 is passed, which interpolateColor sends to the border
   * color.
   */
  static void interpolateBorderColor(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction, int propertyType) {
    animation.interpolateColor(startValue, endValue, fraction, 33);
  }

  static void interpolateTransform(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    // Nothing happens without a view. Scale, translate, axis and rotation are each interpolated
    // linearly between the resolved endpoints.
    if (animation.view != null) {
      if (ValueTypes.isTransform(startValue.objectValue)) {
        TransformState start = (TransformState) startValue.objectValue;
        start.resolve(animation.widget);
        animation.scaleXStart = start.scaleX;
        animation.scaleYStart = start.scaleY;
        animation.translateXStart = start.translateX;
        animation.translateYStart = start.translateY;
        animation.rotateStart = start.rotate;
        animation.axisXStart = start.axisX;
        animation.axisYStart = start.axisY;
        animation.axisZStart = start.axisZ;
        animation.rotationStart = start.rotation;
      } else {
        animation.scaleXStart = 1.0F;
        animation.scaleYStart = 1.0F;
        animation.translateXStart = 0.0F;
        animation.translateYStart = 0.0F;
        animation.rotateStart = 0.0F;
      }
      if (ValueTypes.isTransform(endValue.objectValue)) {
        TransformState end = (TransformState) endValue.objectValue;
        end.resolve(animation.widget);
        animation.scaleXEnd = end.scaleX;
        animation.scaleYEnd = end.scaleY;
        animation.translateXEnd = end.translateX;
        animation.translateYEnd = end.translateY;
        animation.rotateEnd = end.rotate;
        animation.axisXEnd = end.axisX;
        animation.axisYEnd = end.axisY;
        animation.axisZEnd = end.axisZ;
        animation.rotationEnd = end.rotation;
      } else {
        animation.scaleXEnd = 1.0F;
        animation.scaleYEnd = 1.0F;
        animation.translateXEnd = 0.0F;
        animation.translateYEnd = 0.0F;
        animation.rotateEnd = 0.0F;
      }
      if (animation.currentTransform == null) {
        animation.currentTransform = new TransformState();
        // The 3D flag is decided once, when currentTransform is created, and it is also set on the
        // snapshot transform so that restoring it keeps the 3D mode.
        if (ValueTypes.isTransform(startValue.objectValue) && ((TransformState) startValue.objectValue).is3d
            || ValueTypes.isTransform(endValue.objectValue) && ((TransformState) endValue.objectValue).is3d) {
          animation.currentTransform.is3d = true;
          ((TransformState) animation.transform).is3d = true;
        }
      }
      if (animation.currentTransform != null) {
        TransformState current = animation.currentTransform;
        current.scaleX = animation.scaleXStart + (animation.scaleXEnd - animation.scaleXStart) * fraction;
        current.scaleY = animation.scaleYStart + (animation.scaleYEnd - animation.scaleYStart) * fraction;
        current.translateX = animation.translateXStart
            + (animation.translateXEnd - animation.translateXStart) * fraction;
        current.translateY = animation.translateYStart
            + (animation.translateYEnd - animation.translateYStart) * fraction;
        // rotate the shorter way round
        float delta = animation.rotateEnd - animation.rotateStart;
        // Keeps the rotation step within ±180 degrees. Start 350 to end 10 gives delta -340, which
        // becomes 20, so fraction 0.5 gives 360. Start 10 to end 350 gives 340, which becomes -20,
        // so 0.5 gives 0.
        if (delta > 180.0F) {
          delta = -(360.0F - delta);
        }
        float shortestDelta = delta < -180.0F ? delta + 360.0F : delta;
        current.rotate = shortestDelta * fraction + animation.rotateStart;
        current.axisX = animation.axisXStart + (animation.axisXEnd - animation.axisXStart) * fraction;
        current.axisY = animation.axisYStart + (animation.axisYEnd - animation.axisYStart) * fraction;
        current.axisZ = animation.axisZStart + (animation.axisZEnd - animation.axisZStart) * fraction;
        current.rotation = animation.rotationStart + (animation.rotationEnd - animation.rotationStart) * fraction;
        animation.widget.setTransform(current);
      }
    }
  }

  static void interpolateBackgroundColor(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    // Both endpoints must be gradient tables or both must be color strings. Any other pair,
    // including one with a null, raises error 605 instead of being blended.
    if (startValue.objectValue instanceof LuaTable && endValue.objectValue instanceof LuaTable) {
      animation.interpolateGradient(startValue, endValue, fraction, 29);
    } else {
      if (!(startValue.objectValue instanceof String) || !(endValue.objectValue instanceof String)) {
        throw new LuaError(605, "Invalid Arguments",
            "Animations must be either on background color or on gradient throughout");
      }
      animation.interpolateColor(startValue, endValue, fraction, 29);
    }
  }

  /**
   * When one point is null, the other is set directly. Otherwise x and y are converted to Double,
   * interpolated linearly, and written back as strings: x from 0 to 1 at 0.5 gives "0.5".
   */
  static void interpolateAnchorPoint(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    LuaTable startPoint = (LuaTable) startValue.objectValue;
    LuaTable endPoint = (LuaTable) endValue.objectValue;
    if (startPoint != null || endPoint != null) {
      if (endPoint == null) {
        animation.widget.setAnchorPointValues(startPoint);
      } else if (startPoint == null) {
        animation.widget.setAnchorPointValues(endPoint);
      } else {
        Object startX = ArgUtils.convert(startPoint.getTable("x"), 1);
        Object startY = ArgUtils.convert(startPoint.getTable("y"), 1);
        Object endX = ArgUtils.convert(endPoint.getTable("x"), 1);
        Object endY = ArgUtils.convert(endPoint.getTable("y"), 1);
        double startXValue = (Double) startX;
        Double x = ((Double) endX - (Double) startX) * fraction + startXValue;
        double startYValue = (Double) startY;
        Double y = ((Double) endY - (Double) startY) * fraction + startYValue;
        LuaTable point = new LuaTable();
        point.setTable("x", String.valueOf(x));
        point.setTable("y", String.valueOf(y));
        animation.widget.setAnchorPointValues(point);
      }
    }
  }

  static void interpolateBorderWidth(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    float start = startValue.value;
    float end = endValue.value;
    // NaN marks an unset endpoint. When both are unset nothing is written. Values are truncated to
    // int before and after interpolation: 1 to 4 at 0.5 gives 2.5, which becomes 2.
    if (!Float.isNaN(start) || !Float.isNaN(end)) {
      if (Float.isNaN(start)) {
        animation.widget.setBorderWidth((double) (int) end);
      } else if (Float.isNaN(end)) {
        animation.widget.setBorderWidth((double) (int) start);
      } else {
        int startWidth = (int) start;
        int endWidth = (int) end;
        animation.widget.setBorderWidth((double) (int) ((endWidth - startWidth) * fraction + startWidth));
      }
    }
  }

  static void interpolateCornerRadius(WidgetAnimation animation, AnimationValue startValue,
      AnimationValue endValue, float fraction) {
    float start = startValue.value;
    float end = endValue.value;
    // Uses the same rules as interpolateBorderWidth: NaN is unset and integer truncation applies,
    // so 0 to 5 at 0.5 gives 2.
    if (!Float.isNaN(start) || !Float.isNaN(end)) {
      if (Float.isNaN(start)) {
        animation.widget.setCornerRadius((double) (int) end);
      } else if (Float.isNaN(end)) {
        animation.widget.setCornerRadius((double) (int) start);
      } else {
        int startRadius = (int) start;
        int endRadius = (int) end;
        animation.widget.setCornerRadius((double) (int) ((endRadius - startRadius) * fraction + startRadius));
      }
    }
  }

  final void applyFinalState(SparseArray keyframes) {
    // Fill modes 3 and 1 restore the snapshot from play. A style property is restored only when it
    // is being animated or had a non-nil snapshot, so one that was never set is not forced to nil.
    if (fillMode == 3 || fillMode == 1) {
      widget.setFlexWidth(this.flexWidth, -1L);
      widget.setFlexHeight(this.flexHeight, -1L);
      widget.setFlexLeft(this.flexLeft, -1L);
      widget.setFlexRight(this.flexRight, -1L);
      widget.setFlexTop(this.flexTop, -1L);
      widget.setFlexBottom(this.flexBottom, -1L);
      widget.setFlexMinHeight(this.flexMinHeight, -1L);
      widget.setFlexMaxHeight(this.flexMaxHeight, -1L);
      widget.setFlexMinWidth(this.flexMinWidth, -1L);
      widget.setFlexMaxWidth(this.flexMaxWidth, -1L);
      widget.setFlexCenterY(this.flexCenterY, -1L);
      widget.setFlexCenterX(this.flexCenterX, -1L);
      widget.setOpacity(this.opacity);
      widget.setZIndex(this.zIndex);
      widget.setTransform(this.transform);
      widget.setAnchorPointValues(this.anchorPoint);
      if (widget.isAnimated(29)
          || this.backgroundColor != LuaNil.nil) {
        if (this.backgroundColor instanceof LuaTable) {
          widget.setGradientBackground(widget.getGradientBackgroundColors(this.backgroundColor),
              widget.getGradientBackgroundAngle(this.backgroundColor),
              widget.getGradientBackgroundColorStops(this.backgroundColor));
        } else {
          widget.setBackgroundColor(this.backgroundColor);
        }
      }
      if (widget.isAnimated(32)
          || this.borderWidth != LuaNil.nil) {
        widget.setBorderWidth(this.borderWidth);
      }
      if (widget.isAnimated(31)
          || this.gradientBorder != LuaNil.nil) {
        widget.setGradientBorder(widget.getGradientBackgroundColors(this.gradientBorder),
            widget.getGradientBackgroundAngle(this.gradientBorder),
            widget.getGradientBackgroundColorStops(this.gradientBorder));
      }
      if (widget.isAnimated(33)
          || this.borderColor != LuaNil.nil) {
        widget.setBorderColor(this.borderColor);
      }
      if (widget.isAnimated(34)
          || this.cornerRadius != LuaNil.nil) {
        widget.setCornerRadius(this.cornerRadius);
      }
    } else if (fillMode == 0 || fillMode == 2) {
      if (direction == 0) {
        applyFrame(keyframes, 0, this.endMode);
      } else if (direction == 1) {
        applyFrame(keyframes, 1, this.endMode);
      } else if (direction == 2) {
        if (iterationCount % 2 == 0) {
          applyFrame(keyframes, 1, this.endMode);
        } else {
          applyFrame(keyframes, 0, this.endMode);
        }
      } else if (direction == 3) {
        if (iterationCount % 2 == 0) {
          applyFrame(keyframes, 0, this.endMode);
        } else {
          applyFrame(keyframes, 1, this.endMode);
        }
      }
    }
    // On top of the restore above, fill mode 1 writes back the raw attribute tables captured in
    // play.
    if (fillMode == 1) {
      widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, this.widthTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, this.heightTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_TOP, this.topTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, this.bottomTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, this.leftTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, this.rightTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, this.maxHeightTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, this.minHeightTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH, this.maxWidthTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH, this.minWidthTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, this.centerXTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, this.centerYTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, this.opacityTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, this.zIndexTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, this.transformTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, this.backgroundColorTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, this.anchorPointTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, this.gradientBorderTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, this.borderWidthTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, this.borderColorTable);
      widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, this.cornerRadiusTable);
    }
  }

  /**
   * Only fill modes 2 and 1 apply anything here. Directions 0 and 2 use selector 1, and directions
   * 1 and 3 use selector 0, the opposite of what applyFinalState uses for directions 0 and 1.
   */
  private void applyDirectionFrame(SparseArray keyframes, int mode) {
    if (direction == 0 || direction == 2) {
      if (fillMode == 2 || fillMode == 1) {
        applyFrame(keyframes, 1, mode);
      }
    } else if (direction == 1 || direction == 3) {
      if (fillMode == 2 || fillMode == 1) {
        applyFrame(keyframes, 0, mode);
      }
    }
  }

  @Override
  public final void cleanAnimations(boolean isFinalState) {
    // A delayed animator that has already started gets its starting frame back and fires its start
    // callback before it is torn down.
    if (this.delay > 0) {
      if (animator != null && animator.isStarted()) {
        resetAnimationState();
      }
    }
    if (isFinalState) {
      // Set before animator.cancel(), which notifies the animator's listeners, so that they can
      // read it.
      cancelled = isFinalState;
      if ((this.keyframes != null) && (this.keyframes.size() > 0)) {
        applyFinalState(this.keyframes);
      }
    }

    // Cancelling and dropping the animator makes getAnimator return null, and a later play builds
    // a new animator.
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
  }

  @Override
  public final Object getAnimator() {
    // Null when play built no animator, when the keyframe set was empty on the first play, or
    // after cleanAnimations.
    return animator;
  }
}
