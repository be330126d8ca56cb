// The example's push verb: a message delivered through the Firebase stand-in, and the
// notification it posted. It also starts the push server stand-in and points the app at it.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridalio.stubs.firebase.FirebaseCloud;
import com.pridalio.stubs.push.PushServer;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class PushVerbs {

    /**
     * Counts up across the run, so each push posts under its own id and describe can find it.
     */
    private static int sNotificationId;
    /** The push server stand-in of the running host. */
    public static PushServer server;

    static void register(Map<String, UnityHost.Verb> verbs) {
        // push <title> <message>
        verbs.put("push", (host, args) -> {
            String[] words = args.split(" ", 2);
            Map<String, String> data = new HashMap<>();
            data.put("title", words[0]);
            data.put("body", words.length > 1 ? words[1] : "");
            // Pre-increment: the first push uses id 1.
            data.put("notificationId", String.valueOf(++sNotificationId));
            FirebaseCloud.send(data);
            // Read right after send. If the notification is not yet posted, this prints "none
            // posted".
            System.out.println("[notification] " + describe(sNotificationId));
        });
    }

    /** Starts the push server stand-in and points the app's push setting at it. */
    static void start(UnityHost host) throws Exception {
        server = new PushServer().start();
        // Must be in meta-data before the game's activity starts. UnityHost.start calls this
        // before building it.
        host.metaData().putString("com.gamebase.push.server.url", server.url());
    }

    /** The posted notification as the user sees it: its content view applied, and its settings. */
    public static String describe(int id) {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        if (notification == null) {
            return "none posted as #" + id;
        }
        // Applying the content view gives the text the user would see, not only the notification's
        // fields.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return "#" + id + " channel=\"" + notification.getChannelId() + "\""
                + " layout=" + context.getResources().getResourceEntryName(notification.contentView.getLayoutId())
                + " title=\"" + text(context, view, "notification.title") + "\""
                + " text=\"" + text(context, view, "notification.text") + "\""
                // From API 26 the channel's sound is the one played.
                + " sound=" + (notification.sound != null ? notification.sound : manager.getNotificationChannel(notification.getChannelId()).getSound())
                + " bigPicture=" + notification.extras.containsKey(Notification.EXTRA_PICTURE);
    }

    private static CharSequence text(Context context, View view, String name) {
        // Looks the view id up by resource name in the app's package, e.g. "notification.title".
        return ((TextView) view.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()))).getText();
    }
}
