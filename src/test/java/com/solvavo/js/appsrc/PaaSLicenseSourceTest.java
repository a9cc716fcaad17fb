/*
 * Tests run the PaaSLicenseSource script in a KonyJSVM against a LicenseServer that records each
 * request as a map holding the path and the parameters. launch evaluates an appConfig that points
 * at the server and then fires postappinit, which is expected to post a RegisterKonySession report
 * and also run the app's own handler. Each test gets a fresh server and VM, and stop closes both
 * afterwards. The relaunch test closes the first VM itself and launches a second one after the
 * server has stopped.
 */
package com.solvavo.js.appsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.vmintf.KonyJSVM;
import com.wellato.stubs.server.LicenseServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaaSLicenseSourceTest {
    private LicenseServer server;
    private KonyJSVM vm;

    @Before
    public void startApp() throws Exception {
        server = new LicenseServer();
        launch();
    }

    private void launch() {
        vm = new KonyJSVM();
        vm.run(new PaaSLicenseSource());
        // isturlbase points at the server's /services path, so the session report goes to
        // /services/IST; postappinit is invoked by hand because no app lifecycle runs here.
        vm.eval("appConfig = {appId: 'a1', appName: 'demo', appVersion: '1.0', isturlbase: '" + server.baseUrl() + "/services'};"
                + "kony.application.setApplicationInitializationEvents({postappinit: function () { appInitRan = true; }});"
                + "kony.application.initEvents.postappinit();");
    }

    @After
    public void stop() {
        vm.close();
        server.stop();
    }

    private JSONObject reportingParams(Map<String, String> request) throws Exception {
        // Reporting data travels as a JSON string in the konyreportingparams field.
        return new JSONObject(request.get("konyreportingparams"));
    }

    @Test
    public void appInitPostsTheSessionAndLicenceIsFrozen() throws Exception {
        assertEquals(true, vm.eval("Object.isFrozen(kony.license)"));
        assertEquals(1, server.requests.size());
        assertEquals("/services/IST", server.requests.get(0).get("path"));
        JSONObject params = reportingParams(server.requests.get(0));
        assertEquals("RegisterKonySession", params.getString("svcid"));
        assertEquals("a1", params.getString("aid"));
        JSONArray launch = params.getJSONArray("launchDates").getJSONArray(0);
        // Each launchDates entry pairs the session id with a timestamp in the form yyyy-MM-dd
        // HH:mm:ss.
        assertEquals(vm.eval("kony.license.getSessionId()"), launch.getString(0));
        assertTrue(launch.getString(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void refusedSessionsStayQueuedAndGoWithTheNextOne() throws Exception {
        // After the first launch, the stored count of unsent sessions is 1.
        assertEquals("[1]", vm.eval("JSON.stringify(kony.ds.read('konyOfflineSessionsCount'))"));
        // Firing the scheduled retry timer by hand sends a second report that carries two launch
        // entries, and the stored count becomes 2.
        vm.eval("kony.timer.scheduled['konyLicenseTimeout0'].callback()");
        assertEquals(2, server.requests.size());
        assertEquals(2, reportingParams(server.requests.get(1)).getJSONArray("launchDates").length());
        assertEquals("[2]", vm.eval("JSON.stringify(kony.ds.read('konyOfflineSessionsCount'))"));
    }

    @Test
    public void aRelaunchWithTheServerDownQueuesTheSessionAndRunsTheAppInit() throws Exception {
        // Once the server has stopped, the new launch cannot report; the count of 2 shows that
        // this session joined the one already queued, and the app's init still ran.
        server.stop();
        vm.close();
        launch();
        assertEquals(true, vm.eval("appInitRan"));
        assertEquals("[2]", vm.eval("JSON.stringify(kony.ds.read('konyOfflineSessionsCount'))"));
    }

    @Test
    public void wrappedServiceCallsCarryReportingParams() throws Exception {
        vm.eval("kony.net.invokeServiceAsync('" + server.baseUrl() + "/service', {a: '1'}, function () {})");
        // Request 0 is the session report, so the wrapped service call is request 1.
        Map<String, String> request = server.requests.get(1);
        assertEquals("1", request.get("a"));
        JSONObject params = reportingParams(request);
        assertEquals(vm.eval("kony.license.getSessionId()"), params.getString("rsid"));
        assertEquals("a1", params.getString("aid"));
    }
}
