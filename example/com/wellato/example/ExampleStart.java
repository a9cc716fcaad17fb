package com.wellato.example;

import android.app.Application;

import com.solvavo.android.KonyMain;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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

        // logger: one line through the console persister, read back from logcat
        KonyNativeFacade logger = new KonyNativeFacade("Example", app);
        KonyNativeFacade.setLogLevel(LogLevel.INFO);
        KonyNativeFacade.activatePersistors(2);
        logger.logInfo("logger started");
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Example").isEmpty(); i++) Thread.sleep(20);
        System.out.println("logger: " + ShadowLog.getLogsForTag("Example").get(0).msg);
    }
}
