/*
 * Robolectric tests send data-only RemoteMessages to KonyFCMService.onMessageReceived and check
 * where each push ends up. A push becomes a notification in the shadow NotificationManager when
 * the KonyMain host is stopped, goes to the foreground script callback while it is started, or
 * goes to the background callback when it carries content-available. setUp starts the host first,
 * then registers recording callbacks with GcmDispatcher, then creates the service, so every test
 * sees a running host unless it calls host.stop(). deliver idles the main looper after each
 * message so that work posted there runs before the assertions.
 */
package com.solvavo.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyMain;
import com.solvavo.gcm.GcmDispatcher;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.platform.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KonyFCMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * recorder appends each LuaTable passed to the foreground or background script callback here,
     * in arrival order.
     */
    private final List<LuaTable> foreground = new ArrayList<>();
    private final List<LuaTable> background = new ArrayList<>();
    private ActivityController<KonyMain> host;
    private KonyFCMService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The host is created and started but not resumed; a test that needs the app in the
        // background calls host.stop() before delivering.
        host = Robolectric.buildActivity(KonyMain.class).create().start();
        // The callbacks are registered before the service is built, so any dispatch made during a
        // test reaches the recorders.
        GcmDispatcher.setCallbacks(recorder(foreground), recorder(background));
        service = Robolectric.buildService(KonyFCMService.class).create().get();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void backgroundPushShowsNotificationWithPayloadAndNextId() {
        host.stop();
        deliver(Map.of("title", "Hello", "message", "World"));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The expected channel id is "push_" followed by the application package name.
        assertEquals("push_com.wellato.platform", n.getChannelId());
        assertEquals(0xff2196f3, n.color);
        // The content intent is a PendingIntent, and its saved Intent carries the view action and
        // the message bundle.
        Intent view = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.wellato.platform.GCM_MSG_VIEW", view.getAction());
        Bundle msg = view.getBundleExtra("push-notification-msg");
        // The payload travels as two parallel string arrays, so the value for "message" sits at
        // the same index as its key.
        int i = Arrays.asList(msg.getStringArray("push-msg-keys")).indexOf("message");
        assertEquals("World", msg.getStringArray("push-msg-values")[i]);
        // The requestCode extra equals the notification id, which lets the notification be looked
        // up by it.
        int id = view.getIntExtra("requestCode", 0);
        assertEquals(n, notifications.getNotification(id));

        deliver(Map.of("title", "Again", "message", "Later"));
        // The next notification id is expected to be id % 5 + 1, so ids cycle through 1 to 5: a
        // first id of 3 gives 4, and a first id of 5 wraps to 1.
        assertEquals("Again", notifications.getNotification(id % 5 + 1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void untitledPushTakesDefaultTitleAndCategoryActions() {
        // the app's settings with titles not taken from the payload and notifications that stay
        Context settings = new ContextWrapper(app) {
            // These Resources are built on the real assets and answer getString for the two
            // notify_push_msg settings; every other id falls through to the real resources.
            final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.notify_push_msg_title_from_payload ? "false" : id == R.string.notify_push_msg_clear ? "true" : super.getString(id);
                }
            };

            @Override
            public Resources getResources() {
                return res;
            }
        };
        // The notification builder is called directly with the wrapped context, bypassing
        // onMessageReceived and its foreground check.
        service.showPushMessageNotification(settings, Map.of("message", "Hi", "category", "invite"));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The invite category yields one visible action, Accept, while the wearable extender
        // carries two actions.
        assertEquals(1, n.actions.length);
        assertEquals("Accept", n.actions[0].title.toString());
        assertEquals(2, new NotificationCompat.WearableExtender(n).getActions().size());
        // With the clear setting answered as "true", the notification is expected to set
        // FLAG_NO_CLEAR.
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
    }

    @Test
    public void pushThatStartsTheProcessShowsCategoryActions() throws Exception {
        host.stop();
        // a new process: the host knows no context until its application object is created
        Field context = KonyMain.class.getDeclaredField("appContext");
        context.setAccessible(true);
        // The field is static, so the target is null; clearing it means the category lookup below
        // works only once app.onCreate() has run again.
        context.set(null, null);
        app.onCreate();
        deliver(Map.of("title", "Hello", "message", "World", "category", "invite"));
        assertEquals("Accept", notifications.getAllNotifications().get(0).actions[0].title.toString());
    }

    @Test
    public void foregroundPushGoesToScriptCallback() {
        // While the host is still started, the push reaches the foreground callback and posts no
        // notification.
        deliver(Map.of("title", "Hi", "id", "7"));
        assertEquals("7", foreground.get(0).getTable("id"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void contentAvailablePushIsDispatchedInBackground() {
        host.stop();
        // With the host stopped, a content-available payload reaches the background callback
        // instead of producing a notification.
        deliver(Map.of("content-available", "1", "sync", "orders"));
        assertEquals("orders", background.get(0).getTable("sync"));
        assertEquals(0, notifications.size());
    }

    private void deliver(Map<String, String> payload) {
        // The builder needs a recipient string, but only the data map matters to the service.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(payload).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The returned script Function casts its first argument to LuaTable, stores it in the given
     * list and returns null.
     */
    private static Function recorder(List<LuaTable> into) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                into.add((LuaTable) args[0]);
                return null;
            }
        };
    }
}
