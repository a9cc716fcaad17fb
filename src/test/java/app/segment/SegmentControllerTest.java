/*
 * Tests a segmented list widget driven by script tables. It covers sections, selection, grid
 * placement, scroll events, pull and push refresh views, and write-back from row widgets into row
 * data. show builds a SegmentController from a props table and two row templates, sets its widget
 * as the activity's 300x600 content and idles the looper so rows are bound and laid out. recorder
 * callbacks append to the shared calls list, which assertions index by position, so the order of
 * events matters.
 */
package app.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ValueList;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentControllerTest {
    /**
     * JUnit creates a new instance per test method, so each test gets its own activity and an
     * empty calls list.
     */
    private final KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
    private final List<List<Object>> calls = new ArrayList<>();

    /**
     * Overwrites the first argument with the event name so each entry starts with its label. A
     * call with no arguments would make set(0) throw IndexOutOfBoundsException.
     */
    private Function recorder(final String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                List<Object> call = new ArrayList<>(Arrays.asList(args));
                call.set(0, name);
                calls.add(call);
                return null;
            }
        };
    }

    private static LuaTable row(String key, Object value) {
        LuaTable t = new LuaTable();
        t.setTable(key, value);
        return t;
    }

    private static LuaTable list(Object... items) {
        LuaTable t = new LuaTable();
        for (Object item : items) {
            t.add(item);
        }
        return t;
    }

    private static Form form(String childId) {
        return form(childId, 0xffffffff);
    }

    /**
     * Builds a template form whose single child carries the given id and the isInput flag; the
     * skin colour is what the section test later reads back from drawn pixels.
     */
    private static Form form(String childId, int skin) {
        Form form = new Form(new LuaTable(), new ValueList(skin), new ValueList(0xff0000ff));
        LuaWidget child = new LuaWidget();
        child.setTable("id", childId);
        child.setTable("isInput", Boolean.TRUE);
        form.add(child);
        return form;
    }

    private SegmentController show(LuaTable props) {
        // The second template is skinned 0xffcccccc; each call replaces the previous content view.
        SegmentController segment = new SegmentController(props, form("lbl"), form("lbl", 0xffcccccc));
        activity.setContentView(segment.getWidget(), new ViewGroup.LayoutParams(300, 600));
        shadowOf(Looper.getMainLooper()).idle();
        return segment;
    }

    private static String text(RecyclerView view, int index) {
        return ((TextView) ((ViewGroup) view.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    /**
     * Advances the looper clock 16ms after each event, so handling that depends on elapsed time
     * sees time pass between events; each event is recycled once dispatched.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 150, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private LuaTable rows(int count) {
        LuaTable rows = new LuaTable();
        for (int i = 0; i < count; i++) {
            rows.add(row("lbl", "row " + i));
        }
        return rows;
    }

    @Test
    public void sectionsShowInOrderAndPositionsMapBothWays() {
        // The data holds one section, written as a list of a header row, a row list and one
        // further row, followed by two plain rows. Six rows are shown, and the asserted paths
        // place b1 and b2 in section 1.
        LuaTable props = row("data", list(list(row("lbl", "A"), list(row("lbl", "a1"), row("lbl", "a2")), row("lbl", "A end")),
                row("lbl", "b1"), row("lbl", "b2")));
        SegmentController segment = show(props);
        RecyclerView view = segment.segmentView;
        assertEquals(6, view.getChildCount());
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++) {
            shown[i] = text(view, i);
        }
        assertArrayEquals(new String[] {"A", "a1", "a2", "A end", "b1", "b2"}, shown);
        SegmentData data = segment.segmentData;
        // Position 0 is section 0's header, with path {0, -1}. Position 3, "A end", maps to
        // section 0, row 2, and back to 3. Position 4, b1, is section 1, row 0. The header row is
        // disabled, and rows 0 and 3 draw with the second template's skin.
        assertArrayEquals(new int[] {0, -1}, data.toSectionPath(0));
        assertArrayEquals(new int[] {0, 2}, data.toSectionPath(3));
        assertArrayEquals(new int[] {1, 0}, data.toSectionPath(4));
        assertEquals(3, data.getFlatPosition(0, 2));
        assertEquals(4, data.getFlatPosition(1, 0));
        assertEquals(4, data.indexOf(data.getItem(4)));
        assertFalse(view.getChildAt(0).isEnabled());
        for (int i : new int[] {0, 3}) {
            Bitmap shot = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
            view.getChildAt(i).draw(new Canvas(shot));
            assertEquals(0xffcccccc, shot.getPixel(5, 5));
        }
    }

    @Test
    public void clickSelectsOneRowOrTogglesMany() {
        LuaTable props = row("data", rows(3));
        // With selectionBehavior 1.0, clicking row 1 records section 0.0, row 1.0 and true.
        // Clicking row 2 then moves both selectedRow and the expanded flag from row 1 to row 2.
        props.setTable("selectionBehavior", 1.0);
        props.setTable("onRowClick", recorder("click"));
        SegmentController single = show(props);
        single.segmentView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        single.segmentView.getChildAt(2).performClick();
        assertEquals(Arrays.asList("click", 0.0, 1.0, true), calls.get(0));
        assertEquals(2, single.segmentData.selectedRow);
        assertFalse(single.segmentData.getItem(1).expanded);
        assertTrue(single.segmentData.getItem(2).expanded);

        // The same props table, click recorder included, builds a second controller with 2.0. Here
        // a second click on row 0 clears it while row 1 stays expanded and checked. calls keeps
        // growing, so the last entry is read.
        props.setTable("selectionBehavior", 2.0);
        SegmentController multiple = show(props);
        multiple.segmentView.getChildAt(0).performClick();
        multiple.segmentView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        multiple.segmentView.getChildAt(0).performClick();
        assertFalse(multiple.segmentData.getItem(0).expanded);
        assertTrue(multiple.segmentView.getChildAt(1).createAccessibilityNodeInfo().isChecked());
        assertTrue(multiple.segmentData.getItem(1).expanded);
        assertEquals(Arrays.asList("click", 0.0, 0.0, false), calls.get(calls.size() - 1));
    }

    @Test
    public void gridPlacesItemsInLanesAndScrolls() {
        // Runs once per orientation, with item sizes and viewport swapped. Vertically, 120px-wide
        // items in a 300px view put the second item at 300 - 120 = 180 and start the third on the
        // next 100px row. Scrolling 150 moves the third to 100 - 150 = -50, and the asserted index
        // equals the 150 scrolled. The horizontal pass repeats these numbers on the other axis.
        for (int orientation = 1; orientation <= 2; orientation++) {
            final boolean vertical = orientation == 1;
            SegmentRecyclerView view = new SegmentRecyclerView(activity);
            SegmentGridLayoutManager manager = new SegmentGridLayoutManager(orientation, null, view);
            view.setLayoutManager(manager);
            view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    View item = new View(parent.getContext());
                    item.setLayoutParams(new RecyclerView.LayoutParams(vertical ? 120 : 100, vertical ? 100 : 120));
                    return new RecyclerView.ViewHolder(item) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 30;
                }
            });
            activity.setContentView(view, new ViewGroup.LayoutParams(vertical ? 300 : 600, vertical ? 600 : 300));
            shadowOf(Looper.getMainLooper()).idle();
            View second = manager.findViewByPosition(1);
            View third = manager.findViewByPosition(2);
            assertEquals(180, vertical ? second.getLeft() : second.getTop());
            assertEquals(100, vertical ? third.getTop() : third.getLeft());
            view.scrollBy(vertical ? 0 : 150, vertical ? 150 : 0);
            assertEquals(150, vertical ? manager.getEndIndex() : manager.getStartIndex());
            assertEquals(-50, vertical ? third.getTop() : third.getLeft());
        }
    }

    @Test
    public void scrollEventsReachTheScript() {
        // A drag from y 500 to 200 in 50px steps over 100 rows is followed by five seconds of idle
        // time so any fling settles. The first call must be scroll start, the second scrolling and
        // the last scroll end.
        LuaTable props = row("data", rows(100));
        for (String event : new String[] {SegmentEvents.SCROLL_START, SegmentEvents.SCROLLING, SegmentEvents.SCROLL_END}) {
            props.setTable(event, recorder(event));
        }
        SegmentController segment = show(props);
        touch(segment.segmentView, MotionEvent.ACTION_DOWN, 500);
        for (int y = 450; y >= 200; y -= 50) {
            touch(segment.segmentView, MotionEvent.ACTION_MOVE, y);
        }
        touch(segment.segmentView, MotionEvent.ACTION_UP, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(SegmentEvents.SCROLL_START, calls.get(0).get(0));
        assertEquals(SegmentEvents.SCROLLING, calls.get(1).get(0));
        assertEquals(SegmentEvents.SCROLL_END, calls.get(calls.size() - 1).get(0));
    }

    @Test
    public void pullingPastEitherEndRevealsItsViewUntilRelease() {
        // Dragging down 60px, from 100 to 160, moves the first index and the first row's top to
        // 60. Release snaps both back to 0 and calls onPull. Dragging up 60px, from 300 to 240,
        // does the same at the bottom through getLastIndex and onPush.
        LuaTable props = row("data", rows(5));
        props.setTable("pullToRefreshView", form("pull"));
        props.setTable("releaseToPullRefreshView", form("release"));
        props.setTable("onPull", recorder("pull"));
        props.setTable("pushToRefreshView", form("push"));
        props.setTable("releaseToPushRefreshView", form("release"));
        props.setTable("onPush", recorder("push"));
        SegmentController segment = show(props);
        touch(segment.segmentView, MotionEvent.ACTION_DOWN, 100);
        touch(segment.segmentView, MotionEvent.ACTION_MOVE, 130);
        touch(segment.segmentView, MotionEvent.ACTION_MOVE, 160);
        assertEquals(60, segment.segmentView.getFirstIndex());
        assertEquals(60, segment.segmentView.getChildAt(0).getTop());
        touch(segment.segmentView, MotionEvent.ACTION_UP, 160);
        assertEquals(0, segment.segmentView.getFirstIndex());
        assertEquals(0, segment.segmentView.getChildAt(0).getTop());
        assertEquals("pull", calls.get(0).get(0));

        touch(segment.segmentView, MotionEvent.ACTION_DOWN, 300);
        touch(segment.segmentView, MotionEvent.ACTION_MOVE, 270);
        touch(segment.segmentView, MotionEvent.ACTION_MOVE, 240);
        assertEquals(60, segment.segmentView.getLastIndex());
        touch(segment.segmentView, MotionEvent.ACTION_UP, 240);
        assertEquals(0, segment.segmentView.getLastIndex());
        assertEquals("push", calls.get(1).get(0));
    }

    @Test
    public void rowWidgetChangesReachTheRowData() {
        // Row 0 stores a plain string under lbl and row 1 a table. Setting the widget's text
        // replaces the plain value with "typed". For the table it writes "y" into the table's text
        // key, leaving the table in place.
        LuaTable cell = row("text", "x");
        SegmentController segment = show(row("data", list(row("lbl", "typed here"), row("lbl", cell))));
        LuaWidget first = ((ItemViewHolder) segment.segmentView.getChildAt(0).getTag()).widget.getChildWidget("lbl");
        first.setProperty("text", "typed");
        assertEquals("typed", ((LuaTable) segment.segmentData.getItem(0).rowTag).getTable("lbl"));
        LuaWidget second = ((ItemViewHolder) segment.segmentView.getChildAt(1).getTag()).widget.getChildWidget("lbl");
        second.setProperty("text", "y");
        assertEquals("y", ((LuaTable) ((LuaTable) segment.segmentData.getItem(1).rowTag).getTable("lbl")).getTable("text"));
    }
}
