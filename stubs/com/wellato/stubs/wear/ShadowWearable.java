/*
 * Stand-in hook (a Robolectric shadow, listed in src/test/resources/robolectric.properties): after Play
 * services' own Wearable class set up, its Data, Message, Node and Capability APIs are the WearNetwork stand-in.
 */
package com.wellato.stubs.wear;

import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

@Implements(Wearable.class)
public class ShadowWearable {
    protected static void __staticInitializer__() throws ReflectiveOperationException {
        Method realInitializer = Wearable.class.getDeclaredMethod("__staticInitializer__");
        realInitializer.setAccessible(true);
        realInitializer.invoke(null);
        for (String api : new String[] {"DataApi", "MessageApi", "NodeApi", "CapabilityApi"}) {
            Wearable.class.getField(api).set(null, WearNetwork.INSTANCE);
        }
    }
}
