package com.wellato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import app.segment.ModuleRegistry;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TreeMap;

import app.segment.AnimLayoutParams;
import app.segment.AnimationMath;
import app.segment.AnimationValue;
import app.segment.FlexLayout;
import app.segment.WidgetAnimation;

/**
 * The start: does the host runtime's part (builds its activity and hands the application context
 * to the libraries), then calls one job of each part in the build through its entry point and
 * prints what comes back. Run: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("host activity: " + activity.getClass().getName() + ", app context: " + KonyMain.getAppContext().getPackageName());

        // flex container (issue 11): a free-form FlexLayout places a child 100px wide at centerX 50%
        FlexLayout flex = new FlexLayout(activity);
        flex.setSelfLayoutParams(new AnimLayoutParams(-1, -1));
        AnimLayoutParams childParams = new AnimLayoutParams(0, 0);
        childParams.centerX = AnimationMath.parseSize("50%");
        childParams.widthValue = AnimationMath.parseSize("100px");
        childParams.heightValue = AnimationMath.parseSize("40px");
        View box = new View(activity);
        flex.addViewWithParams(box, childParams);
        activity.setContentView(flex, new android.view.ViewGroup.LayoutParams(400, 300));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("flex: child of 100px at centerX 50% of 400px lands at x=" + box.getLeft());

        // widget animation (issue 12): opacity 0 -> 1 over 0.3 s with fill mode forwards
        LuaWidget widget = new LuaWidget();
        widget.setWidget(box);
        box.setAlpha(0.2f);
        TreeMap<Float, SparseArray<AnimationValue>> frames = new TreeMap<>();
        for (float time : new float[]{0f, 100f}) {
            frames.put(time, new SparseArray<>());
            frames.get(time).put(27, new AnimationValue(27, time / 100.0, null));
        }
        SparseArray steps = new SparseArray();
        steps.put(0, frames);
        LuaTable options = new LuaTable();
        options.setTable("duration", 0.3);
        options.setTable("fillMode", 0.0);
        new WidgetAnimation(widget).play(steps, true, options, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        System.out.println("animation: opacity 0.2, after 0.3 s = " + box.getAlpha());

        // segment (issue 10): a list of three rows from a row template, shown in the host activity
        com.solvavo.api.ui.Form template = new com.solvavo.api.ui.Form(new com.solvavo.vm.LuaTable(), null, null);
        com.solvavo.api.ui.LuaWidget label = new com.solvavo.api.ui.LuaWidget();
        label.setTable("id", "lbl");
        template.add(label);
        com.solvavo.vm.LuaTable segmentProps = new com.solvavo.vm.LuaTable(), rows = new com.solvavo.vm.LuaTable();
        for (String text : new String[] {"one", "two", "three"}) {
            com.solvavo.vm.LuaTable row = new com.solvavo.vm.LuaTable();
            row.setTable("lbl", text);
            rows.add(row);
        }
        segmentProps.setTable("data", rows);
        android.view.ViewGroup segment = (android.view.ViewGroup) new app.segment.SegmentController(segmentProps, template, null).getWidget();
        activity.setContentView(segment, new android.view.ViewGroup.LayoutParams(300, 600));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("segment rows shown: " + segment.getChildCount() + ", last row: "
                + ((android.widget.TextView) ((android.view.ViewGroup) segment.getChildAt(2)).getChildAt(0)).getText());

        // modules (issue 13): the app's functional-module list from its assets
        System.out.println("functional modules parsed: " + ModuleRegistry.parseFunctionalModules()
                + ", \"main\" registered: " + ModuleRegistry.isModuleRegistered("main"));
    }
}
