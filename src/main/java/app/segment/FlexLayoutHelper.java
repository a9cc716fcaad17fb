/*
 * Sizes and positions the children of flex containers, and the RecyclerView items that
 * FlexLayoutManager places. A size pass applies fixed width and height constraints, then the
 * main-axis and cross-offset hooks, then measureChildSize clamps against min and max and measures
 * the view if needed, and applyMeasuredSize stores what the container reports. A position pass
 * then runs the offset and line-offset hooks. The recycler passes (layoutAll, layoutRange,
 * layoutSingleItem) turn each item's bounds into a scroll-shifted Rect and record it in
 * positionRectMap. Items that meet the display frame are attached and laid out; the others go to
 * the banished list. measureChildSize and measureContentHeight call each other through ready
 * Stateful children, so nested containers resolve recursively, and every pass writes into the
 * shared AnimLayoutParams bounds and overrides.
 */
package app.segment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

public class FlexLayoutHelper {
    /**
     * Shared across all callers and overwritten by each createForType call with alignment 1, 2 or
     * 3; measureContentHeight calls createForType once per measured child, so the field ends up
     * holding the helper for the last container measured.
     */
    private static FlexLayoutHelper instance;

    /**
     * The key is passed as the timestamp argument to AnimationMath.toPixels, so a nested
     * FlexLayout, or the FlexLayout inside a FlexScrollWrapper, resolves its own values with its
     * own dimension mode, and any other view inherits the parent container's mode.
     */
    private static long getChildKey(FlexContainer parentContainer, View child) {
        long childKey = parentContainer.getDimensionMode();
        if (child instanceof FlexLayout) {
            childKey = ((FlexLayout) child).getDimensionMode();
        } else if (child instanceof FlexScrollWrapper) {
            // Cast precondition: a FlexScrollWrapper must hold a FlexLayout at index 0, otherwise
            // this throws.
            FlexLayout flexLayout = (FlexLayout) ((FlexScrollWrapper) child).getChildAt(0);
            childKey = (flexLayout).getDimensionMode();
        }
        return childKey;
    }

    /**
     * The view is placed at the Rect's edges unchanged, so the caller must already have applied
     * the scroll shift. onChildLaidOut runs before the params' layoutHandler, so the handler sees
     * the child in its final frame.
     */
    public static void layoutChildWithRect(FlexLayoutManager layoutManager, View child, AnimLayoutParams animLayoutParams, Rect childRect) {
        layoutManager.layoutDecorated(child, childRect.left, childRect.top, childRect.right, childRect.bottom);
        layoutManager.onChildLaidOut(child);
        if (animLayoutParams.layoutHandler != null) {
            animLayoutParams.layoutHandler.doLayout();
        }
    }

    /**
     * Order matters: fixed width and height specs must be in bounds before the hooks and
     * measureChildSize read bounds.width and bounds.height, and applyMeasuredSize runs last so the
     * container's answer replaces the specs built here.
     */
    private void applyConstraints(FlexContainer parentContainer, View child, AnimLayoutParams animLayoutParams, long timestamp) {
        applyWidthConstraint(parentContainer, animLayoutParams, timestamp);
        applyHeightConstraint(parentContainer, animLayoutParams, timestamp);

        applyMainAxisHook(parentContainer, animLayoutParams, timestamp);
        applyCrossOffsetHook(parentContainer, animLayoutParams, timestamp);

        measureChildSize(parentContainer, child, animLayoutParams, timestamp);

        applyMeasuredSize(parentContainer, child, animLayoutParams);
    }

    /**
     * The container's measureChild returns a two-element array read as {width, height}, and it
     * overwrites the specs in bounds. When overrides exist, the max fields are filled here only if
     * the caller left maxWidth or maxHeight unset, because measureChildSize has already stored the
     * pixel max when one was given.
     */
    private static void applyMeasuredSize(FlexContainer parentContainer, View child, AnimLayoutParams animLayoutParams) {
        int[] measured = parentContainer.measureChild(child, animLayoutParams);
        animLayoutParams.bounds.width = measured[0];
        animLayoutParams.bounds.height = measured[1];

        if (animLayoutParams.overrides != null) {
            animLayoutParams.overrides.width = animLayoutParams.bounds.width;
            animLayoutParams.overrides.height = animLayoutParams.bounds.height;
            if (animLayoutParams.maxWidth == AnimationMath.UNSET) {
                animLayoutParams.overrides.maxWidth = animLayoutParams.bounds.width;
            }
            if (animLayoutParams.maxHeight == AnimationMath.UNSET) {
                animLayoutParams.overrides.maxHeight = animLayoutParams.bounds.height;
            }
        }
    }

    private void applySizeConstraints(FlexContainer parentContainer, View child, AnimLayoutParams animLayoutParams, long timestamp) {
        applyWidthConstraint(parentContainer, animLayoutParams, timestamp);
        applyHeightConstraint(parentContainer, animLayoutParams, timestamp);

        applyMainAxisHook(parentContainer, animLayoutParams, timestamp);
        applyCrossOffsetHook(parentContainer, animLayoutParams, timestamp);
    }

    /**
     * Only axes whose widthValue or heightValue is UNSET are handled; fixed sizes were already
     * written by applyWidthConstraint and applyHeightConstraint. Each axis starts from an existing
     * spec in bounds, or from a TimedAnimation's start or end time converted to pixels. It then
     * raises the result to the min and lowers it to the max, and stores an EXACTLY spec.
     */
    private void measureChildSize(FlexContainer parentContainer, View child, AnimLayoutParams animLayoutParams, long timestamp) {
        //Handle width measure; AnimationMath.UNSET (the bits of Double.NaN) marks a value that is not set
        if (animLayoutParams.widthValue == AnimationMath.UNSET) {
            int childMeasuredWidth = 0;
            // A nonzero bounds.width means an earlier step, such as a main-axis hook, already
            // wrote a spec, so only its size part is taken and no measure call is made.
            if (animLayoutParams.bounds.width != 0) {
                childMeasuredWidth = View.MeasureSpec.getSize(animLayoutParams.bounds.width);
            } else if (child instanceof TimedAnimation) {
                childMeasuredWidth = (int) AnimationMath.toPixels(((TimedAnimation) child).getStartTime(), timestamp, parentContainer.getEffectiveWidth());
            }

            if (animLayoutParams.minWidth != AnimationMath.UNSET) {
                int minWidth = (int) AnimationMath.toPixels(animLayoutParams.minWidth, timestamp, parentContainer.getEffectiveWidth());
                // The view is measured only when no spec exists and it is not a TimedAnimation,
                // whose width comes from its start time rather than from its content.
                if (animLayoutParams.bounds.width == 0 && !(child instanceof TimedAnimation)) {
                    //Measure child explicitly
                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            animLayoutParams.bounds.height != 0 ? animLayoutParams.bounds.height : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    childMeasuredWidth = child.getMeasuredWidth();
                }
                // Worked example: measured 60 px with a min of 100 px gives 100; measured 140 px
                // stays 140.
                childMeasuredWidth = Math.max(childMeasuredWidth, minWidth);
                child.setMinimumWidth(minWidth);
                if (animLayoutParams.overrides != null) {
                    animLayoutParams.overrides.minWidth = minWidth;
                }
                // Negative results are stored as 0. From here on bounds.width is a nonzero EXACTLY
                // spec even for size 0, so the measure call in the max branch below is skipped.
                animLayoutParams.bounds.width = View.MeasureSpec.makeMeasureSpec(childMeasuredWidth > 0 ? childMeasuredWidth : 0, View.MeasureSpec.EXACTLY);
            } else {

                // With no min, both the view minimum and the override are reset to 0, so a min
                // from an earlier pass does not linger.
                if (animLayoutParams.overrides != null) {
                    animLayoutParams.overrides.minWidth = 0L;
                }

                child.setMinimumWidth(0);
            }

            // Max is applied after min, so it wins when they conflict: a min of 100 px and a max
            // of 80 px give 80.
            if (animLayoutParams.maxWidth != AnimationMath.UNSET) {
                int maxWidth = (int) AnimationMath.toPixels(animLayoutParams.maxWidth, timestamp, parentContainer.getEffectiveWidth());
                // This measure with AT_MOST maxWidth runs only when minWidth was unset, because
                // the min branch always leaves a nonzero spec.
                if (animLayoutParams.bounds.width == 0 && !(child instanceof TimedAnimation)) {
                    child.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                            animLayoutParams.bounds.height != 0 ? animLayoutParams.bounds.height : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    childMeasuredWidth = child.getMeasuredWidth();
                }
                childMeasuredWidth = Math.min(childMeasuredWidth, maxWidth);
                if (animLayoutParams.overrides != null) {
                    animLayoutParams.overrides.maxWidth = maxWidth;
                }
                animLayoutParams.bounds.width = View.MeasureSpec.makeMeasureSpec(childMeasuredWidth > 0 ? childMeasuredWidth : 0, View.MeasureSpec.EXACTLY);
            }

            // A TimedAnimation with neither min nor max still needs an EXACTLY spec built from its
            // start-time width, since no branch above wrote one.
            if (child instanceof TimedAnimation) {
                animLayoutParams.bounds.width = View.MeasureSpec.makeMeasureSpec(childMeasuredWidth > 0 ? childMeasuredWidth : 0, View.MeasureSpec.EXACTLY);
            }
        }

        //Handle height measure
        if (animLayoutParams.heightValue == AnimationMath.UNSET) {
            // Height mirrors the width logic, with the end time in place of the start time and the
            // effective height as the reference.
            int childMeasuredHeight = 0;
            if (animLayoutParams.bounds.height != 0) {
                childMeasuredHeight = View.MeasureSpec.getSize(animLayoutParams.bounds.height);
            } else {
                if (child instanceof TimedAnimation) {
                    childMeasuredHeight = (int) AnimationMath.toPixels(((TimedAnimation) child).getEndTime(), timestamp, parentContainer.getEffectiveHeight());
                }

                // A ready Stateful child gets its content height from measureContentHeight, which
                // recurses into nested containers; the TimedAnimation height computed just above
                // is passed in and comes back unchanged if that pass bails out.
                if (child instanceof Stateful && ((Stateful) child).isReady()) {
                    childMeasuredHeight = measureContentHeight(child, childMeasuredHeight);
                }
            }

            if (animLayoutParams.minHeight != AnimationMath.UNSET) {


                int minHeight = (int) AnimationMath.toPixels(animLayoutParams.minHeight, timestamp, parentContainer.getEffectiveHeight());
                // Measures with the known width spec when there is one, so wrapping content
                // reports a height that matches its final width.
                if (animLayoutParams.bounds.height == 0 && !(child instanceof TimedAnimation)) {
                    child.measure(animLayoutParams.bounds.width != 0 ? animLayoutParams.bounds.width :
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    childMeasuredHeight = child.getMeasuredHeight();
                }
                childMeasuredHeight = Math.max(childMeasuredHeight, minHeight);
                child.setMinimumHeight(minHeight);
                if (animLayoutParams.overrides != null) {
                    animLayoutParams.overrides.minHeight = minHeight;
                }
                animLayoutParams.bounds.height = View.MeasureSpec.makeMeasureSpec(childMeasuredHeight > 0 ? childMeasuredHeight : 0, View.MeasureSpec.EXACTLY);
            } else {

                if (animLayoutParams.overrides != null) {
                    animLayoutParams.overrides.minHeight = 0L;
                }
                child.setMinimumHeight(0);
            }

            // As for width, max is applied after min and overrides it; for example, content of 300
            // px with a max of 200 px becomes 200.
            if (animLayoutParams.maxHeight != AnimationMath.UNSET) {
                int maxHeight = (int) AnimationMath.toPixels(animLayoutParams.maxHeight, timestamp, parentContainer.getEffectiveHeight());
                if (animLayoutParams.bounds.height == 0 && !(child instanceof TimedAnimation)) {
                    child.measure(animLayoutParams.bounds.width != 0 ? animLayoutParams.bounds.width :
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
                    childMeasuredHeight = child.getMeasuredHeight();
                }
                childMeasuredHeight = Math.min(childMeasuredHeight, maxHeight);
                if (animLayoutParams.overrides != null) {
                    animLayoutParams.overrides.maxHeight = maxHeight;
                }
                animLayoutParams.bounds.height = View.MeasureSpec.makeMeasureSpec(childMeasuredHeight > 0 ? childMeasuredHeight : 0, View.MeasureSpec.EXACTLY);
            }

            // Gives a TimedAnimation with no min or max its end-time height as an EXACTLY spec.
            if (child instanceof TimedAnimation) {
                animLayoutParams.bounds.height = View.MeasureSpec.makeMeasureSpec(childMeasuredHeight > 0 ? childMeasuredHeight : 0, View.MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * A set value other than -2L is converted to pixels against the parent's effective width and
     * stored as an EXACTLY spec, with negatives stored as 0. The value -2L stores an UNSPECIFIED
     * spec built from the parent's effective width. UNSET leaves bounds.width untouched for
     * measureChildSize.
     */
    private static void applyWidthConstraint(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, long timestamp) {
        if (animLayoutParams.widthValue != AnimationMath.UNSET && animLayoutParams.widthValue != -2L) {
            int childWidth = (int) AnimationMath.toPixels(animLayoutParams.widthValue, timestamp, parentContainer.getEffectiveWidth());
            animLayoutParams.bounds.width = View.MeasureSpec.makeMeasureSpec(childWidth > 0 ? childWidth : 0, View.MeasureSpec.EXACTLY);
        } else if (animLayoutParams.widthValue == -2L) {
            animLayoutParams.bounds.width = View.MeasureSpec.makeMeasureSpec(parentContainer.getEffectiveWidth(), View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Same rules as applyWidthConstraint, resolved against the parent's effective height.
     */
    private static void applyHeightConstraint(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, long timestamp) {
        if (animLayoutParams.heightValue != AnimationMath.UNSET && animLayoutParams.heightValue != -2L) {
            int childHeight = (int) AnimationMath.toPixels(animLayoutParams.heightValue, timestamp, parentContainer.getEffectiveHeight());
            animLayoutParams.bounds.height = View.MeasureSpec.makeMeasureSpec(childHeight > 0 ? childHeight : 0, View.MeasureSpec.EXACTLY);
        } else if (animLayoutParams.heightValue == -2L) {
            animLayoutParams.bounds.height = View.MeasureSpec.makeMeasureSpec(parentContainer.getEffectiveHeight(), View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * 1 (free-form) maps to CenterConstraint, 2 (horizontal flow) to LeadingConstraint and 3 (vertical
     * flow) to FlexWrapHelper. Any other value
     * returns whatever an earlier call created, or null if there was none.
     */
    public static FlexLayoutHelper createForType(int alignment) {
        switch (alignment) {
            case 1:
                instance = new CenterConstraint();
                break;
            case 2:
                instance = new LeadingConstraint();
                break;
            case 3:
                instance = new FlexWrapHelper();
                break;
        }

        return instance;
    }

    /*
     *  Layout Range methods
     */

    public final void layoutSingleItem(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler, Rect displayFrame, SparseArray<Rect> positionRectMap, final int pos, ArrayList<Integer> banishedList) {
        // A banished position has no attached view, so its geometry is computed from the manager's
        // params alone, with a null child. A view is fetched and attached only if the result
        // reaches the display frame.
        if (banishedList.contains(pos)) {
            AnimLayoutParams animLayoutParams = layoutManager.getAnimParams(pos);
            animLayoutParams.bounds = new MeasuredBounds();
            long timestamp = layoutManager.getItemKey(pos);

            // Bounds were just replaced, so both size and position come only from the params and
            // the item key.
            applySizeConstraints(layoutManager, null, animLayoutParams, timestamp);

            applyPositionConstraints(layoutManager, null, animLayoutParams, null, timestamp);

            int childWidth = View.MeasureSpec.getSize(animLayoutParams.bounds.width);
            int childHeight = View.MeasureSpec.getSize(animLayoutParams.bounds.height);

            // Content coordinates are moved into screen space by subtracting the scroll offset.
            // For example, bounds.x 500 with a horizontal scroll of 200 gives left 300.
            final int dx = -layoutManager.getScrollOffsetX();
            final int dy = -layoutManager.getScrollOffsetY();

            Rect childRect = new Rect(animLayoutParams.bounds.x, animLayoutParams.bounds.y,
                    animLayoutParams.bounds.x + childWidth,
                    animLayoutParams.bounds.y + childHeight);


            Rect shiftedRect = new Rect();
            shiftedRect.left = childRect.left + dx;
            shiftedRect.right = childRect.right + dx;
            shiftedRect.top = childRect.top + dy;
            shiftedRect.bottom = childRect.bottom + dy;

            // The shifted Rect is stored even when it is off screen, so every position keeps its
            // latest frame.
            positionRectMap.put(pos, shiftedRect);
            if (shiftedRect.intersects(displayFrame.left, displayFrame.top, displayFrame.right, displayFrame.bottom)) {
                View child = recycler.getViewForPosition(pos);
                AnimLayoutParams childLayoutParams = ((FlexLayout) child).getSelfLayoutParams();
                // The view's own params, not those used for the geometry test, are measured and
                // positioned, while the Rect computed above is what is laid out.
                addAndMeasure(layoutManager, child, childLayoutParams, timestamp);

                applyPositionConstraints(layoutManager, child, childLayoutParams, null, timestamp);
                layoutChildWithRect(layoutManager, child, childLayoutParams, shiftedRect);
                // ArrayList.remove(int) removes by index, so indexOf first finds where the
                // position is stored; remove(pos) alone would treat the position as an index.
                banishedList.remove(banishedList.indexOf((Integer) pos));
                // Flags the manager because attaching this view changes the set of laid-out
                // children.
                layoutManager.needsRelayout = true;
            }
        } else {
            // A position that is not banished is expected to have an attached view, which is cast
            // to FlexLayout.
            View child = layoutManager.findViewByPosition(pos);

            AnimLayoutParams animLayoutParams = ((FlexLayout) child).getSelfLayoutParams();

            // The manager's dimension mode is passed as the key, whereas the banished branch uses
            // the item key.
            applySizeConstraints(layoutManager, child, animLayoutParams, layoutManager.getDimensionMode());

            applyPositionConstraints(layoutManager, child, animLayoutParams, null, layoutManager.getDimensionMode());

            int childWidth = View.MeasureSpec.getSize(animLayoutParams.bounds.width);
            int childHeight = View.MeasureSpec.getSize(animLayoutParams.bounds.height);

            Rect childRect = new Rect(animLayoutParams.bounds.x, animLayoutParams.bounds.y,
                    animLayoutParams.bounds.x + childWidth,
                    animLayoutParams.bounds.y + childHeight);

            final int dx = -layoutManager.getScrollOffsetX();
            final int dy = -layoutManager.getScrollOffsetY();

            Rect shiftedRect = new Rect();
            shiftedRect.left = childRect.left + dx;
            shiftedRect.right = childRect.right + dx;
            shiftedRect.top = childRect.top + dy;
            shiftedRect.bottom = childRect.bottom + dy;

            positionRectMap.put(pos, shiftedRect);

            // forceLayout marks the view dirty so the following measure and layoutDecorated redo
            // its internal layout even if the frame is unchanged. This branch does not call
            // onChildLaidOut or the layoutHandler.
            child.forceLayout();
            child.measure(layoutManager.getEffectiveWidth(), layoutManager.getEffectiveHeight());

            layoutManager.layoutDecorated(child, shiftedRect.left, shiftedRect.top,
                    shiftedRect.right, shiftedRect.bottom);
        }
    }

    /**
     * When eZ() returns false, ae receives the size part of the manager's effective width before
     * anything else. The view is added before it is measured, and the size pass then writes into
     * the params the caller passed in.
     */
    public final void addAndMeasure(FlexLayoutManager flexLayoutManager, View child, AnimLayoutParams animLayoutParams, long timestamp) {
        if (child instanceof com.solvavo.api.ui.af) {
            com.solvavo.api.ui.af segment = (com.solvavo.api.ui.af) child;
            if (!segment.eZ()) {
                segment.ae(View.MeasureSpec.getSize(flexLayoutManager.getEffectiveWidth()));
            }
        }

        flexLayoutManager.addView(child);
        measureChildSize(flexLayoutManager, child, animLayoutParams, timestamp);
        applyMeasuredSize(flexLayoutManager, child, animLayoutParams);
    }

    /**
     * Runs the full size pass and then the position pass on every child that is not GONE. A fresh
     * MeasuredBounds is created first, so no spec from the last pass leaks into measureChildSize.
     */
    public final void layoutChildren(FlexContainer containerLayout) {
        View prevChild = null;

        for (int i = 0, n = containerLayout.getChildCount(); i < n; i++) {
            if (containerLayout.getChildAt(i).getVisibility() != View.GONE) {
                View child = containerLayout.getChildAt(i);
                if (child instanceof com.solvavo.api.ui.af){
                    com.solvavo.api.ui.af segment = (com.solvavo.api.ui.af) child;
                    if( !segment.eZ()) {
                        segment.ae(View.MeasureSpec.getSize(containerLayout.getEffectiveWidth()));
                    }
                }
                AnimLayoutParams animLayoutParams = (AnimLayoutParams) child.getLayoutParams();
                animLayoutParams.bounds = new MeasuredBounds();
                long childKey = getChildKey(containerLayout, child);
                applyConstraints(containerLayout, child, animLayoutParams, childKey);
                // prevChild is the previous child that is not GONE, because it is updated only
                // inside this branch.
                applyPositionConstraints(containerLayout, child, animLayoutParams, prevChild, childKey);
                // A child layout is requested only when the container is not in bounded-scroll
                // mode; the line and cross passes do the opposite.
                if (!((FlexLayout) containerLayout).isBoundedScroll()) {
                    ((FlexLayout) containerLayout).requestChildLayout(child);
                }

                prevChild = child;
            }
        }
    }

    public final void placeChild(FlexContainer containerLayout, View child, int left, int top) {
        // The child must be a FlexLayout, since its self params are read rather than
        // getLayoutParams.
        AnimLayoutParams animLayoutParams = ((FlexLayout) child).getSelfLayoutParams();
        applyConstraints(containerLayout, child, animLayoutParams, containerLayout.getDimensionMode());
        applyPositionConstraints(containerLayout, child, animLayoutParams, null, containerLayout.getDimensionMode());
        // Bounds are in the container's coordinates and left and top are subtracted. For example,
        // bounds.x 120 with left 100 places the child's left edge at 20. The width and height used
        // are whatever applyMeasuredSize stored.
        child.layout(animLayoutParams.bounds.x - left,
                animLayoutParams.bounds.y - top,
                animLayoutParams.bounds.x + animLayoutParams.bounds.width - left,
                animLayoutParams.bounds.y + animLayoutParams.bounds.height - top);
    }

    /**************************
     * Measure Position and size of flexChild
     **************************/

    public final void measureChild(FlexContainer containerContainer, View child, AnimLayoutParams animLayoutParams) {
        //Find the previous child of the current child.
        View prevChild = null;
        // prevChild is the child at index - 1 even when that child is GONE, unlike layoutChildren,
        // which skips GONE children.
        int index = ((FlexLayout) containerContainer).indexOfChild(child);
        if (index > 0) {
            prevChild = ((FlexLayout) containerContainer).getChildAt(index - 1);
        }

        if (child.getVisibility() != View.GONE) {
            if (child instanceof com.solvavo.api.ui.af) {
                com.solvavo.api.ui.af segment = (com.solvavo.api.ui.af) child;
                if (!segment.eZ()) {
                    segment.ae(View.MeasureSpec.getSize(containerContainer.getEffectiveWidth()));
                }
            }
            animLayoutParams.bounds = new MeasuredBounds();
            // New overrides are created here, so measureChildSize and applyMeasuredSize record the
            // resolved min, max and size; in the other passes this happens only if overrides
            // already exist.
            animLayoutParams.overrides = new FlexOverrides();
            long childKey = getChildKey(containerContainer, child);

            applyConstraints(containerContainer, child, animLayoutParams, childKey);

            applyPositionConstraints(containerContainer, child, animLayoutParams, prevChild, childKey);
        }
    }

    /**
     * The offset hook runs before the line-offset hook, so the latter can build on the position
     * the former set.
     */
    protected void applyPositionConstraints(FlexContainer parentContainer, View child, AnimLayoutParams animLayoutParams, View prevChild, long timestamp) {
        applyOffsetHook(parentContainer, animLayoutParams, prevChild, timestamp);
        applyLineOffsetHook(parentContainer, animLayoutParams, prevChild, timestamp);
    }

    /**
     * All hooks are empty in this class, so a plain FlexLayoutHelper leaves sizes as constrained
     * and positions unchanged; they are protected and not final, so a subtype can fill them in.
     */
    protected void applyMainAxisHook(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, long timestamp) {

    }

    protected void applyCrossOffsetHook(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, long timestamp) {
    }

    protected void applyOffsetHook(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, View prevChild, long timestamp) {
    }

    protected void applyLineOffsetHook(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, View prevChild, long timestamp) {
    }

    /**
     * The line and order hooks are called only from layoutLineChildren and layoutCrossChildren,
     * after the size and position passes.
     */
    protected void applyLineHook(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, View prevChild) {
    }

    protected void applyOrderHook(FlexContainer parentContainer, AnimLayoutParams animLayoutParams, View prevChild) {
    }

    /*
     *  Flex Layout measure content node.
     */

    public final int measureContentHeight(View root, int contentHeight) {
        // For a FlexContainer the height is built child by child: each visible child gets a size
        // pass and its vertical extent, heightSoFar, is derived from its constraints. These are
        // combined by the container's alignment, taking the maximum for 1 and 2 and the sum for 3.
        // Any other alignment yields 0.
        if (root instanceof FlexContainer) {
            FlexContainer containerLayout = (FlexContainer) root;
            int maxHeight = 0;

            for (int i = 0, n = containerLayout.getChildCount(); i < n; i++) {
                // heightSoFar is reset for each index, so a GONE child adds 0 under alignment 3
                // and cannot raise the maximum under 1 and 2.
                int heightSoFar = 0;

                View child = containerLayout.getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    long childKey = getChildKey(containerLayout, child);

                    //Resolve Constraints and bail out if necessary
                    AnimLayoutParams animLayoutParams = (AnimLayoutParams) child.getLayoutParams();
                    // A constraint with unit type AnimationMath.PERCENT, or with unit 0 while the key is
                    // AnimationMath.PERCENT, returns the caller's contentHeight at once. Children before it
                    // keep the measurements this loop already made.
                    boolean shouldBailout = false;
                    // The six checks short-circuit: once one sets shouldBailout, the later ones
                    // are skipped.
                    if (animLayoutParams.top != AnimationMath.UNSET) {
                        long unitType = AnimationMath.getUnitType(animLayoutParams.top);
                        shouldBailout = (unitType == AnimationMath.PERCENT ||
                                (unitType == 0L &&
                                childKey == AnimationMath.PERCENT));
                    }

                    if (!shouldBailout && animLayoutParams.bottom != AnimationMath.UNSET) {
                        long unitType = AnimationMath.getUnitType(animLayoutParams.bottom);
                        shouldBailout = (unitType == AnimationMath.PERCENT ||
                                (unitType == 0L &&
                                childKey == AnimationMath.PERCENT));
                    }

                    if (!shouldBailout && animLayoutParams.offset != AnimationMath.UNSET) {
                        long unitType = AnimationMath.getUnitType(animLayoutParams.offset);
                        shouldBailout = (unitType == AnimationMath.PERCENT ||
                                (unitType == 0L &&
                                childKey == AnimationMath.PERCENT));
                    }

                    if (!shouldBailout && animLayoutParams.heightValue != AnimationMath.UNSET) {
                        long unitType = AnimationMath.getUnitType(animLayoutParams.heightValue);
                        shouldBailout = (unitType == AnimationMath.PERCENT ||
                                (unitType == 0L &&
                                childKey == AnimationMath.PERCENT));
                    }

                    if (!shouldBailout && animLayoutParams.minHeight != AnimationMath.UNSET) {
                        long unitType = AnimationMath.getUnitType(animLayoutParams.minHeight);
                        shouldBailout = (unitType == AnimationMath.PERCENT ||
                                (unitType == 0L &&
                                childKey == AnimationMath.PERCENT));
                    }

                    if (!shouldBailout && animLayoutParams.maxHeight != AnimationMath.UNSET) {
                        long unitType = AnimationMath.getUnitType(animLayoutParams.maxHeight);
                        shouldBailout = (unitType == AnimationMath.PERCENT ||
                                (unitType == 0L &&
                                childKey == AnimationMath.PERCENT));
                    }

                    if (shouldBailout) {
                        return contentHeight;
                    }

                    //Make sure measured is reset so that measurement is re-calculated.
                    animLayoutParams.bounds = new MeasuredBounds();

                    // A helper matching the container's alignment does the hooks and the
                    // measuring, which also replaces the shared instance as a side effect.
                    FlexLayoutHelper childHelper = createForType(((FlexLayout) containerLayout).getAlignment());

                    //Run all measuring related passes.
                    if (child instanceof com.solvavo.api.ui.af) {
                        com.solvavo.api.ui.af segment = (com.solvavo.api.ui.af) child;
                        if (!segment.eZ()) {
                            segment.ae(View.MeasureSpec.getSize(containerLayout.getEffectiveWidth()));
                        }
                    }
                    // Unlike applyConstraints, the cross-offset hook is not run in this pass.
                    applyWidthConstraint(containerLayout, animLayoutParams, childKey);
                    applyHeightConstraint(containerLayout, animLayoutParams, childKey);
                    childHelper.applyMainAxisHook(containerLayout, animLayoutParams, childKey);
                    childHelper.measureChildSize(containerLayout, child, animLayoutParams, childKey);
                    applyMeasuredSize(containerLayout, child, animLayoutParams);

                    //Find the previous child of the current child.
                    View prevChild = null;
                    int index = ((FlexLayout) containerLayout).indexOfChild(child);
                    if (index > 0) {
                        prevChild = ((FlexLayout) containerLayout).getChildAt(index - 1);
                    }

                    childHelper.applyPositionConstraints(containerLayout, child, animLayoutParams, prevChild, childKey);
                    // A child layout is requested only when root is not in bounded-scroll mode.
                    if (!((FlexLayout) root).isBoundedScroll()) {
                        ((FlexLayout) root).requestChildLayout(child);
                    }
                    AnimLayoutParams childParams = (AnimLayoutParams) child.getLayoutParams();
                    //Compute the height the child takes from its vertical constraints.
                    if (childParams.top != AnimationMath.UNSET) {

                        if (childParams.heightValue != AnimationMath.UNSET) {
                            heightSoFar = (int) AnimationMath.toPixels(childParams.top, childKey, containerLayout.getEffectiveHeight());
                            heightSoFar += ((int) AnimationMath.toPixels(childParams.heightValue, childKey, containerLayout.getEffectiveHeight())) / 2;
                        } else if (childParams.bottom != AnimationMath.UNSET) {
                            int topValue = (int) AnimationMath.toPixels(childParams.top, childKey, containerLayout.getEffectiveHeight());
                            int bottomValue = (int) AnimationMath.toPixels(childParams.bottom, childKey, containerLayout.getEffectiveHeight());
                            switch (((FlexLayout) containerLayout).getAlignment()) {
                                case 1:
                                    // Under alignment 1 this is bottom + 2 × (top − bottom), for
                                    // example top 30 and bottom 10 give 10 + 40 = 50; alignments 2
                                    // and 3 use top plus half the measured height.
                                    heightSoFar = bottomValue + 2 * (topValue - bottomValue);
                                    break;
                                case 2:
                                case 3:
                                    heightSoFar = topValue + childParams.bounds.height / 2;
                                    break;
                                default:
                                    heightSoFar = 0;
                                    break;
                            }
                        } else {
                            heightSoFar = (int) AnimationMath.toPixels(childParams.top, childKey, containerLayout.getEffectiveHeight());
                            heightSoFar += childParams.bounds.height / 2;
                        }
                    } else if (childParams.bottom != AnimationMath.UNSET) {
                        if (childParams.heightValue != AnimationMath.UNSET) {
                            heightSoFar = (int) AnimationMath.toPixels(childParams.bottom, childKey, containerLayout.getEffectiveHeight());
                            heightSoFar += (int) AnimationMath.toPixels(childParams.heightValue, childKey, containerLayout.getEffectiveHeight());
                        } else {
                            heightSoFar = (int) AnimationMath.toPixels(childParams.bottom, childKey, containerLayout.getEffectiveHeight());
                            heightSoFar += childParams.bounds.height;
                        }
                    } else {
                        if (childParams.heightValue != AnimationMath.UNSET) {
                            heightSoFar = (int) AnimationMath.toPixels(childParams.heightValue, childKey, containerLayout.getEffectiveHeight());
                        } else {
                            heightSoFar = childParams.bounds.height;
                        }
                    }

                    // A set offset is added to every case, for example 90 plus an offset of 16
                    // gives 106.
                    if (childParams.offset != AnimationMath.UNSET) {
                        heightSoFar += (int) AnimationMath.toPixels(childParams.offset, childKey, containerLayout.getEffectiveHeight());
                    }
                }

                // This runs for GONE children too, with heightSoFar at 0. For example, children of
                // 90 and 120 give 120 under alignment 1 or 2 and 210 under alignment 3.
                switch (((FlexLayout) containerLayout).getAlignment()) {

                    case 1:
                    case 2:
                        if (heightSoFar > maxHeight) {
                            maxHeight = heightSoFar;
                        }
                        break;
                    case 3:
                        maxHeight += heightSoFar;
                        break;
                    default:
                        break;
                }
            }
            contentHeight = maxHeight;
        } else {
            // A view that is not a container is measured directly, with its width spec if bounds
            // has one and otherwise with UNSPECIFIED, and its measured height is returned. The
            // contentHeight passed in is ignored on this path.
            AnimLayoutParams animParams = (AnimLayoutParams) root.getLayoutParams();
            root.measure(
                    animParams.bounds.width != 0 ? animParams.bounds.width :
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentHeight = root.getMeasuredHeight();
        }

        return contentHeight;
    }

    /**
     * Lays out positions starting through starting + offset − 1. laidOutCols and laidOutRows
     * arrive as the extents so far and return raised to the furthest right and bottom edge seen,
     * so range calls can be chained.
     */
    public final int[] layoutRange(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler,
                                   Rect displayFrame, ArrayList<Integer> banishedList, SparseArray<Rect> positionRectMap,
                                   int starting, int offset, int laidOutCols, int laidOutRows) {

        for (int pos = starting; pos < starting + offset; pos++) {
            View child = null;
            AnimLayoutParams animLayoutParams = layoutManager.getAnimParams(pos);
            animLayoutParams.bounds = new MeasuredBounds();
            long timestamp = layoutManager.getItemKey(pos);

            applySizeConstraints(layoutManager, null, animLayoutParams, timestamp);

            applyPositionConstraints(layoutManager, null, animLayoutParams, null, timestamp);

            // Resolve width
            if (animLayoutParams.widthValue == AnimationMath.UNSET) {
                // The width from ValueResolver is written into the params themselves, so later
                // passes over this position find widthValue set and take the fixed-width path.
                animLayoutParams.widthValue = ValueResolver.getLong("FlexContainerWidth");
                applyWidthConstraint(layoutManager, animLayoutParams, timestamp);
            }
            // An attached view is measured before height is resolved, so its measured height is
            // kept and the fallback below is used only for views that are not attached.
            boolean isAttached = layoutManager.isAttached(pos);
            if (isAttached) {
                child = recycler.getViewForPosition(pos);
                addAndMeasure(layoutManager, child, animLayoutParams, timestamp);
            }

            // Resolve height
            if (animLayoutParams.heightValue == AnimationMath.UNSET) {
                if (!isAttached) {
                    animLayoutParams.heightValue = ValueResolver.getLong("FlexContainerHeight");
                    applyHeightConstraint(layoutManager, animLayoutParams, timestamp);
                }
            }
            int childWidth = View.MeasureSpec.getSize(animLayoutParams.bounds.width);
            int childHeight = View.MeasureSpec.getSize(animLayoutParams.bounds.height);

            final int dx = -layoutManager.getScrollOffsetX();
            final int dy = -layoutManager.getScrollOffsetY();

            Rect childRect = new Rect(animLayoutParams.bounds.x, animLayoutParams.bounds.y,
                    animLayoutParams.bounds.x + childWidth,
                    animLayoutParams.bounds.y + childHeight);

            // Extents are taken before the scroll shift and so stay in content coordinates. For
            // example, a right edge of 800 raises laidOutCols from 640 to 800 whatever the scroll.
            if (childRect.right > laidOutCols) {
                laidOutCols = childRect.right;
            }

            if (childRect.bottom > laidOutRows) {
                laidOutRows = childRect.bottom;
            }

            childRect.left += dx;
            childRect.right += dx;
            childRect.top += dy;
            childRect.bottom += dy;

            // positionRectMap keeps each item's scroll-shifted bounds
            positionRectMap.put(pos, childRect);
            // An item on screen is attached if needed and laid out. An attached item off screen is
            // recycled and banished, and one never attached is only banished. The Rect laid out is
            // the one computed before a newly fetched view is measured.
            if (childRect.intersects(displayFrame.left, displayFrame.top, displayFrame.right, displayFrame.bottom)) {
                if (!isAttached) {
                    child = recycler.getViewForPosition(pos);
                    addAndMeasure(layoutManager, child, animLayoutParams, timestamp);
                }
                layoutChildWithRect(layoutManager, child, animLayoutParams, childRect);
            } else if (isAttached) {
                layoutManager.removeAndRecycleView(child, recycler);
                banishedList.add(pos);
            } else {
                banishedList.add(pos);
            }
        }

        return new int[]{laidOutCols, laidOutRows};
    }

    public final int[] layoutAll(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler, RecyclerView.State state,
                                 Rect displayFrame, ArrayList<Integer> banishedList, SparseArray<Rect> positionRectMap) {
        // Both extents start at −1, so with no items the result is {−1, −1}.
        int laidOutCols = -1;
        int laidOutRows = -1;

        // Every item the RecyclerView state reports is laid out, starting from position 0.
        int childCount = state.getItemCount();
        for (int pos = 0; pos < childCount; pos++) {
            View child = null;
            AnimLayoutParams animLayoutParams = layoutManager.getAnimParams(pos);
            animLayoutParams.bounds = new MeasuredBounds();
            long timestamp = layoutManager.getItemKey(pos);
            applySizeConstraints(layoutManager, null, animLayoutParams, timestamp);
            applyPositionConstraints(layoutManager, null, animLayoutParams, null, timestamp);
            if (animLayoutParams.widthValue == AnimationMath.UNSET) {
                animLayoutParams.widthValue = ValueResolver.getLong("FlexContainerWidth");
                applyWidthConstraint(layoutManager, animLayoutParams, timestamp);
            }

            boolean isAttached = layoutManager.isAttached(pos);
            if (isAttached) {
                child = recycler.getViewForPosition(pos);
                // Unlike layoutRange, an attached view's own params replace the manager's before
                // measuring, and position constraints are applied again on them, so the Rect below
                // is built from the view's params.
                animLayoutParams = ((FlexLayout) child).getSelfLayoutParams();

                addAndMeasure(layoutManager, child, animLayoutParams, timestamp);

                applyPositionConstraints(layoutManager, child, animLayoutParams, null, timestamp);
            }

            // The height fallback is written into the params only for views that are not attached,
            // as in layoutRange.
            if (animLayoutParams.heightValue == AnimationMath.UNSET) {
                if (!isAttached) {
                    animLayoutParams.heightValue = ValueResolver.getLong("FlexContainerHeight");
                    applyHeightConstraint(layoutManager, animLayoutParams, timestamp);
                }
            }
            int childWidth = View.MeasureSpec.getSize(animLayoutParams.bounds.width);
            int childHeight = View.MeasureSpec.getSize(animLayoutParams.bounds.height);

            final int dx = -layoutManager.getScrollOffsetX();
            final int dy = -layoutManager.getScrollOffsetY();

            Rect childRect = new Rect(animLayoutParams.bounds.x, animLayoutParams.bounds.y,
                    animLayoutParams.bounds.x + childWidth,
                    animLayoutParams.bounds.y + childHeight);

            if (childRect.right > laidOutCols) {
                laidOutCols = childRect.right;
            }

            if (childRect.bottom > laidOutRows) {
                laidOutRows = childRect.bottom;
            }

            childRect.left += dx;
            childRect.right += dx;
            childRect.top += dy;
            childRect.bottom += dy;

            positionRectMap.put(pos, childRect);
            if (childRect.intersects(displayFrame.left, displayFrame.top, displayFrame.right, displayFrame.bottom)) {
                if (!isAttached) {
                    child = recycler.getViewForPosition(pos);
                    // A newly fetched view also switches to its own params, but the Rect used for
                    // layout was already computed from the manager's params.
                    animLayoutParams = ((FlexLayout) child).getSelfLayoutParams();
                    addAndMeasure(layoutManager, child, animLayoutParams, timestamp);

                    applyPositionConstraints(layoutManager, child, animLayoutParams, null, timestamp);
                }
                layoutChildWithRect(layoutManager, child, animLayoutParams, childRect);
            } else if (isAttached) {
                layoutManager.removeAndRecycleView(child, recycler);
                banishedList.add(pos);
            } else {
                banishedList.add(pos);
            }
        }
        return new int[]{laidOutCols, laidOutRows};
    }

    /*
     *  Layout Children pass methods
     */

    public final void layoutLineChildren(FlexContainer containerLayout) {
        // The line pass runs applyLineHook on each child that is not GONE, in order, passing the
        // previous such child.
        View prevChild = null;

        for (int i = 0, n = containerLayout.getChildCount(); i < n; i++) {
            if (containerLayout.getChildAt(i).getVisibility() != View.GONE) {
                View child = containerLayout.getChildAt(i);
                // When eZ() returns false, ae receives the size part of the container's effective
                // width before the line hook runs.
                if (child instanceof com.solvavo.api.ui.af) {
                    com.solvavo.api.ui.af segment = (com.solvavo.api.ui.af) child;
                    if (!segment.eZ()) {
                        segment.ae(View.MeasureSpec.getSize(containerLayout.getEffectiveWidth()));
                    }
                }
                AnimLayoutParams animLayoutParams = (AnimLayoutParams) child.getLayoutParams();
                long timestamp = getChildKey(containerLayout, child);
                applyLineHook(containerLayout, animLayoutParams, prevChild);
                // A child layout is requested only in bounded-scroll mode, the reverse of
                // layoutChildren and measureContentHeight.
                if (((FlexLayout) containerLayout).isBoundedScroll()) {
                    ((FlexLayout) containerLayout).requestChildLayout(child);
                }
                prevChild = child;
            }
        }
    }

    public final void layoutCrossChildren(FlexContainer containerLayout) {
        // Same loop as layoutLineChildren but with applyOrderHook, so the cross and order
        // placement reads what the line pass left in each child's params.
        View prevChild = null;

        for (int i = 0, n = containerLayout.getChildCount(); i < n; i++) {
            if (containerLayout.getChildAt(i).getVisibility() != View.GONE) {
                View child = containerLayout.getChildAt(i);
                // When eZ() returns false, ae receives the size part of the container's effective
                // width before the order hook runs.
                if (child instanceof com.solvavo.api.ui.af) {
                    com.solvavo.api.ui.af segment = (com.solvavo.api.ui.af) child;
                    if (!segment.eZ()) {
                        segment.ae(View.MeasureSpec.getSize(containerLayout.getEffectiveWidth()));
                    }
                }
                AnimLayoutParams animLayoutParams = (AnimLayoutParams) child.getLayoutParams();
                long timestamp = getChildKey(containerLayout, child);
                applyOrderHook(containerLayout, animLayoutParams, prevChild);
                // As in the line pass, a child layout is requested only when the container is in
                // bounded-scroll mode.
                if (((FlexLayout) containerLayout).isBoundedScroll()) {
                    ((FlexLayout) containerLayout).requestChildLayout(child);
                }
                prevChild = child;
            }
        }
    }
}
