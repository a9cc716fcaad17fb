/*
 * Checks that WidgetAnimation drives a laid-out view from keyframes, using a paused Choreographer
 * and a main looper that the test advances by hand. setUp builds a 100×100 px child inside a
 * 400×800 parent and wraps it in a LuaWidget. Each test then calls play, which builds keyframes
 * with frames, options with options and callbacks with events, and advances 20 ms so the animation
 * clock starts. Because the clock only moves inside idle, each assert sees the view at a known
 * elapsed time. The callbacks append to the shared calls list, so the asserts can check which
 * callbacks fired and in what order.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WidgetAnimationTest {
    /**
     * Filled in firing order by the callbacks that events creates; one test clears it between two
     * plays so the second assert sees only the later run.
     */
    private final ArrayList<String> calls = new ArrayList<>();
    private LuaWidget widget;
    private View view;

    @Before
    public void setUp() {
        // frames run only as the test advances the clock
        ShadowChoreographer.setPaused(true);
        // KonyMain gives the views a real Context at the xhdpi density set above, so 1 dp is 2 px
        // here.
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        FlexLayout flex = FlexLayoutTest.flex(1);
        view = FlexLayoutTest.child(flex, new View(activity), "l", "0px", "t", "0px", "w", "100px", "h", "100px");
        root.addView(flex, new FrameLayout.LayoutParams(400, 800));
        widget = new LuaWidget();
        widget.setWidget(view);
        // Lays out the parent and child before any test starts, so the first keyframe has a
        // measured view to read from and write to.
        idle(20);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Keyframes of one step: time, property id, value, ... */
    private static SparseArray frames(Object... entries) {
        // The keyframes are grouped by time, and several properties can share one time; the
        // TreeMap keeps the times in ascending order whatever order they are passed in.
        TreeMap<Float, SparseArray<AnimationValue>> map = new TreeMap<>();
        for (int i = 0; i < entries.length; i += 3) {
            float time = ((Number) entries[i]).floatValue();
            int property = (Integer) entries[i + 1];
            // The last argument is false only for a String value on a property id of 29 or above.
            // For example, "ffffff" on 29 gives false, while "100px" on 1 and 0.0 on 27 give true.
            map.computeIfAbsent(time, t -> new SparseArray<>()).put(property,
                    new AnimationValue(property, entries[i + 2], null, !(entries[i + 2] instanceof String) || property < 29));
        }
        // Everything goes under step 0, so each animation here has a single step.
        SparseArray steps = new SparseArray();
        steps.put(0, map);
        return steps;
    }

    private LuaTable options(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    private LuaTable events() {
        LuaTable events = new LuaTable();
        for (final String key : new String[]{"animationStart", "animationEnd", "animationIterationEnd"}) {
            events.setTable(key, new Function() {
                public Object[] execute(Object[] args) {
                    // For animationEnd, args[1] is recorded as well, so the asserts can check the
                    // total elapsed time, such as "animationEnd 300.0".
                    calls.add(key.equals("animationEnd") ? key + " " + args[1] : key); // with its elapsed ms
                    return null;
                }
            });
        }
        return events;
    }

    private WidgetAnimation play(SparseArray frames, LuaTable options) {
        WidgetAnimation animation = new WidgetAnimation(widget);
        animation.play(frames, true, options, events());
        idle(20); // the first frame starts the clock of the animation
        return animation;
    }

    @Test
    public void opacityRunsForTheDurationAndHonoursTheFillMode() {
        view.setAlpha(0.2f);
        // The duration is given in seconds and becomes milliseconds: 0.3 gives a 300 ms animator.
        WidgetAnimation none = play(frames(0, 27, 0.0, 100, 27, 1.0), options("duration", 0.3));
        assertEquals(300, ((ValueAnimator) none.getAnimator()).getDuration());
        idle(150);
        assertEquals(0.5f, view.getAlpha(), 0.1f);
        // With no fillMode, the alpha goes back to the 0.2 set before playing once the run ends;
        // with fillMode 0.0 below, it keeps the last keyframe, 1.0.
        idle(300);
        assertEquals(0.2f, view.getAlpha(), 0.001f);
        assertEquals("[animationStart, animationEnd 300.0]", calls.toString());

        play(frames(0, 27, 0.0, 100, 27, 1.0), options("duration", 0.3, "fillMode", 0.0));
        idle(450);
        assertEquals(1.0f, view.getAlpha(), 0.001f);
    }

    @Test
    public void widthAndLeftFollowTheKeyframesInDpAndPercent() {
        // Width keyframes run from 100px to 50% to 150px, and left runs from 0dp to 50dp.
        play(frames(0, 1, "100px", 0, 4, "0dp", 50, 1, "50%", 100, 1, "150px", 100, 4, "50dp"),
                options("duration", 1.0, "fillMode", 0.0));
        idle(500);
        // At half time, width is at the 50% keyframe, which is 50% of the 400 px parent, so 200
        // px. Left is halfway to 50dp, so 25 dp, which is 50 px at density 2.
        assertEquals(200.0, (Double) widget.getFlexWidth(AnimationValue.UNIT_PX), 10.0);
        assertEquals(50.0, (Double) widget.getFlexLeft(AnimationValue.UNIT_PX), 5.0);
        idle(700);
        assertEquals(150, view.getWidth());
        assertEquals(100, view.getLeft());
    }

    @Test
    public void reverseAndAlternateRunInTheirOrder() {
        WidgetAnimation held = new WidgetAnimation(widget);
        // Passing false does not start the animator, and null events are accepted.
        held.play(frames(0, 27, 0.0, 100, 27, 1.0), false, options("duration", 1.0, "direction", 1.0), null);
        assertFalse(((ValueAnimator) held.getAnimator()).isStarted());
        play(frames(0, 27, 0.0, 100, 27, 1.0), options("duration", 1.0, "direction", 1.0));
        idle(250);
        // With direction 1.0 the keyframes run backwards, so at 250 of 1000 ms the alpha is 0.75
        // instead of 0.25.
        assertEquals(0.75f, view.getAlpha(), 0.05f);
        idle(1000);

        calls.clear();
        play(frames(0, 27, 0.0, 100, 27, 1.0), options("duration", 1.0, "direction", 2.0, "iterationCount", 2.0,
                "fillMode", 0.0));
        idle(250);
        // With direction 2.0, the first iteration runs forwards (0.25 at 250 ms) and the second
        // runs backwards (0.75 at 1250 ms). It ends on the 0.0 keyframe, which fillMode 0.0 holds,
        // and the elapsed time reported is 2 × 1000 ms.
        assertEquals(0.25f, view.getAlpha(), 0.05f);
        idle(1000);
        assertEquals(0.75f, view.getAlpha(), 0.05f);
        idle(1000);
        assertEquals(0.0f, view.getAlpha(), 0.001f);
        assertEquals("[animationStart, animationIterationEnd, animationEnd 2000.0]", calls.toString());
    }

    @Test
    public void backgroundColourAndTransformApply() {
        TransformState to = new TransformState();
        to.scaleX = 2.0f;
        to.rotate = 90.0f;
        to.translateX = 10.0f;
        play(frames(0, 29, "000000", 100, 29, "ffffff", 0, 7, new TransformState(), 100, 7, to),
                options("duration", 1.0, "fillMode", 0.0));
        idle(500);
        // Halfway from 000000 to ffffff, each channel is about 0x7F; the delta lets each channel
        // be off by up to 2.
        assertEquals(0xFF7F7F7F, ((ColorDrawable) view.getBackground()).getColor(), 0x00020202);
        assertEquals(1.5f, view.getScaleX(), 0.05f);
        idle(700);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(2.0f, view.getScaleX(), 0.001f);
        assertEquals(90.0f, view.getRotation(), 0.001f);
        assertEquals(10.0f, view.getTranslationX(), 0.001f);
    }

    @Test
    public void weightKeyframesAfterTheStartPlay() {
        // The first keyframe is at 50, not 0; this test only checks that play gets through without
        // throwing.
        play(frames(50, 2, 1.0, 100, 2, 2.0), options("duration", 1.0));
    }

    @Test
    public void cleanAnimationsStopsARunningAnimation() {
        WidgetAnimation animation = play(frames(0, 27, 0.0, 100, 27, 1.0), options("duration", 1.0));
        idle(300);
        // After 300 ms of a 1 s run, cleanAnimations(true) clears the animator and sets the alpha
        // to the last keyframe, 1.0. The later idle shows that no frame changes the view
        // afterwards.
        animation.cleanAnimations(true);
        assertNull(animation.getAnimator());
        assertEquals(1.0f, view.getAlpha(), 0.001f);
        view.setAlpha(0.4f);
        idle(1000);
        assertEquals(0.4f, view.getAlpha(), 0.001f);
    }
}
