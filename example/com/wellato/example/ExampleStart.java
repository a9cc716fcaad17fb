package com.wellato.example;

import android.app.Application;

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
    }
}
