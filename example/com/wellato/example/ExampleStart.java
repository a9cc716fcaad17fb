package com.wellato.example;

import android.app.Application;

import app.segment.ModuleRegistry;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
