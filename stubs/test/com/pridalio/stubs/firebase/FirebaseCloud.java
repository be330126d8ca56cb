// Stand-in for Firebase's cloud messaging (not served): it delivers a message to this app the way
// Firebase does, to the service the manifest declares for com.google.firebase.MESSAGING_EVENT.
package com.pridalio.stubs.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

/**
 * Calls onMessageReceived on a fresh instance of the manifest's MESSAGING_EVENT service on the
 * caller's thread, unlike Firebase, which uses a background thread.
 */
public class FirebaseCloud {

    public static void send(Map<String, String> data) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            throw new IllegalStateException("No service for com.google.firebase.MESSAGING_EVENT in the manifest");
        }
        ServiceController<? extends FirebaseMessagingService> controller = Robolectric.buildService(
                Class.forName(service.serviceInfo.name).asSubclass(FirebaseMessagingService.class), intent).create();
        controller.get().onMessageReceived(new RemoteMessage(data));
        controller.destroy();
    }
}
