/*
 * Checks a constraint-driven layout container under Robolectric at xhdpi density, where 1dp equals
 * 2px. Each test builds a FlexLayout with flex and adds children with key/value constraints
 * through child. It then attaches the container to a root FrameLayout with show, which idles the
 * main looper so measure and layout run before any position is read. Cases cover free placement,
 * row and column flows, percent and min/max sizes, the scroll wrapper with its callback, and a
 * RecyclerView layout manager.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FlexLayoutTest {
    private KonyMain activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * In the tests below, alignment 1 places children by their own constraints, while 2 and 3
     * stack them along x and along y.
     */
    static FlexLayout flex(int alignment) {
        FlexLayout flex = new FlexLayout(KonyMain.getActivityContext());
        flex.setSelfLayoutParams(new AnimLayoutParams(-1, -1));
        flex.setAlignment(alignment);
        return flex;
    }

    /**
     * Reads constraints as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last key. Each value goes through AnimationMath.parseSize, in forms such as "10dp",
     * "50%" and "100px".
     */
    static View child(FlexLayout flex, View view, String... constraints) {
        AnimLayoutParams p = new AnimLayoutParams(0, 0);
        for (int i = 0; i < constraints.length; i += 2) {
            long size = AnimationMath.parseSize(constraints[i + 1]);
            switch (constraints[i]) {
                case "w": p.widthValue = size; break;
                case "h": p.heightValue = size; break;
                case "l": p.left = size; break;
                case "t": p.top = size; break;
                case "r": p.right = size; break;
                case "cx": p.centerX = size; break;
                case "minW": p.minWidth = size; break;
                // Any unlisted key, including "maxW" and any misspelling, lands here and sets
                // maxWidth.
                default: p.maxWidth = size; break;
            }
        }
        flex.addViewWithParams(view, p);
        return view;
    }

    /**
     * Attaching to the root and idling the looper triggers measure and layout; before this a
     * view's bounds are still zero.
     */
    private View show(View view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Traced at 400x800. a's 10dp and 20dp become 20px and 40px. b centres at 50% of 400 = 200, so
     * its 100px width starts at 150. c ends 10px from the right: 400 - 10 - 100 = 290. d has left
     * and right but no width, so it stretches to 400 - 10 - 10 = 380.
     */
    @Test
    public void freeFormPlacesChildrenByTheirConstraints() {
        FlexLayout flex = flex(1);
        View a = child(flex, new View(activity), "l", "10dp", "t", "20dp", "w", "100px", "h", "50px");
        View b = child(flex, new View(activity), "cx", "50%", "w", "100px", "h", "50px");
        View c = child(flex, new View(activity), "r", "10px", "w", "100px", "h", "50px");
        View d = child(flex, new View(activity), "l", "10px", "r", "10px", "h", "50px");
        show(flex, 400, 800);
        assertEquals(20, a.getLeft());
        assertEquals(40, a.getTop());
        assertEquals(150, b.getLeft());
        assertEquals(290, c.getLeft());
        assertEquals(10, d.getLeft());
        assertEquals(380, d.getWidth());
    }

    /**
     * Each child's leading margin comes before it, so r2 starts at 10 + 100 + 10 = 120 and c2 at
     * 10 + 50 + 10 = 70.
     */
    @Test
    public void flowsStackChildrenWithTheirMargins() {
        FlexLayout row = flex(2);
        View r1 = child(row, new View(activity), "l", "10px", "w", "100px", "h", "50px");
        View r2 = child(row, new View(activity), "l", "10px", "w", "100px", "h", "50px");
        FlexLayout column = flex(3);
        View c1 = child(column, new View(activity), "t", "10px", "w", "100px", "h", "50px");
        View c2 = child(column, new View(activity), "t", "10px", "w", "100px", "h", "50px");
        show(row, 400, 400);
        show(column, 400, 400);
        assertEquals(10, r1.getLeft());
        assertEquals(120, r2.getLeft());
        assertEquals(10, c1.getTop());
        assertEquals(70, c2.getTop());

        // wrapped in its scroll container, the flow's content takes the children's extent
        FlexLayout wide = flex(2);
        wide.setScrollWrapped(true);
        for (int i = 0; i < 5; i++) {
            child(wide, new View(activity), "l", "10px", "w", "100px", "h", "50px");
        }
        // The outer view, not the container, is attached. Five children of 10px + 100px give 550px
        // of width, while the height follows the 300px viewport.
        show(wide.getOuterView(), 400, 300);
        assertEquals(550, wide.getMeasuredWidth());
        assertEquals(300, wide.getMeasuredHeight());
    }

    /**
     * Percentages resolve against the 400x800 parent: 50% width = 200 and 10% height = 80. A
     * minimum width alone still yields 150, and a maximum width caps the long text at 50px or
     * less.
     */
    @Test
    public void percentAndMinMaxSizesResolveAgainstTheParent() {
        FlexLayout flex = flex(1);
        View half = child(flex, new View(activity), "w", "50%", "h", "10%");
        View atLeast = child(flex, new View(activity), "minW", "150px", "h", "10px");
        TextView text = new TextView(activity);
        text.setText("some words that are wider than fifty pixels");
        View atMost = child(flex, text, "maxW", "50px");
        TextView natural = new TextView(activity);
        natural.setText("ok");
        child(flex, natural);
        show(flex, 400, 800);
        assertEquals(200, half.getWidth());
        assertEquals(80, half.getHeight());
        assertEquals(150, atLeast.getWidth());
        assertTrue(atMost.getWidth() > 0 && atMost.getWidth() <= 50);
        // measure(0, 0) asks for the unspecified natural size on both axes, so a child without
        // constraints must be laid out at its text's own width.
        natural.measure(0, 0);
        assertTrue(natural.getWidth() > 0);
        assertEquals(natural.getMeasuredWidth(), natural.getWidth());
    }

    /**
     * Ten 100px rows give 1000px of content in a 300px viewport, so the deepest scroll is 1000 -
     * 300 = 700. Programmatic scrolls report only onScrolling with the new y. The drag reports
     * start at the old offset 0, then scrolling, then end at 100.
     */
    @Test
    public void scrollWrapperScrollsAndReportsToTheCallback() {
        FlexLayout flex = flex(3);
        flex.setScrollWrapped(true);
        flex.setScrollOrientation(2);
        for (int i = 0; i < 10; i++) {
            child(flex, new View(activity), "w", "100%", "h", "100px");
        }
        final ArrayList<String> events = new ArrayList<>();
        flex.setScrollCallback(new ScrollCallback() {
            public void onScrollStart(int x, int y) { events.add("start " + y); }
            public void onScrolling(int x, int y) { events.add("scroll " + y); }
            public void onScrollEnd(int x, int y) { events.add("end " + y); }
        });
        ViewGroup wrapper = (ViewGroup) show(flex.getOuterView(), 400, 300);
        assertEquals(1000, flex.getMeasuredHeight());

        flex.scrollToXY(0, 500);
        assertEquals(500, wrapper.getScrollY());
        flex.scrollToPosition(2);
        assertEquals(700, wrapper.getScrollY());
        flex.scrollToIndex(1);
        assertEquals(0, wrapper.getScrollY());

        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(100, wrapper.getScrollY());
        assertEquals("[scroll 500, scroll 700, scroll 0, start 0, scroll 100, end 100]", events.toString());
    }

    /**
     * Each item sets its own top to position * 100 and its height to 100px. The test expects three
     * items in the 300px list after setOffsets, each as wide as the list's 400px.
     */
    @Test
    public void flexLayoutManagerPlacesItemsByConstraintsAndScrolls() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new FlexLayoutManager(2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(flex(1)) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AnimLayoutParams p = new AnimLayoutParams(0, 0);
                p.top = AnimationMath.parseSize(position * 100 + "px");
                p.heightValue = AnimationMath.parseSize("100px");
                ((FlexLayout) holder.itemView).setSelfLayoutParams(p);
            }

            public int getItemCount() {
                return 10;
            }
        });
        show(list, 400, 300);
        FlexLayoutManager manager = (FlexLayoutManager) list.getLayoutManager();
        final ArrayList<String> edges = new ArrayList<>();
        // Records edge events with their axis: the 150px scroll adds "end 1", and scrolling back
        // by -5000 adds "start 1".
        manager.addHeader(new ScrollListener() {
            public void onScrollStart(int axis) { edges.add("start " + axis); }
            public void onScrollEnd(int axis) { edges.add("end " + axis); }
        });
        manager.setOffsets(-1, AnimationMath.parseSize("100px"));
        assertEquals(3, list.getChildCount());
        assertEquals(100, manager.findViewByPosition(1).getTop());
        assertEquals(400, manager.findViewByPosition(1).getWidth());

        list.scrollBy(0, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[end 1]", edges.toString());
        assertEquals(-50, manager.findViewByPosition(1).getTop());
        assertEquals(250, manager.findViewByPosition(4).getTop());
        assertTrue(manager.canScrollUp());
        list.scrollBy(0, 5000);
        // The expression is zero when the last item's bottom, top + 100, meets the 300px viewport
        // edge, so the 5000px scroll stops at the end of the content.
        assertEquals(0, manager.findViewByPosition(9).getTop() + 100 - 300);
        assertTrue(!manager.canScrollDown());
        list.scrollBy(0, -5000);
        assertEquals("[end 1, start 1]", edges.toString());
    }
}
