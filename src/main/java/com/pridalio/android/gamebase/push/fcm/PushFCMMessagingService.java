package com.pridalio.android.gamebase.push.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;

import java.util.Map;

/**
 * Receives the messages Firebase delivers (declared in the manifest) and posts each as a
 * notification built by PushBuilder. The message's data gives "title", "body", "sound",
 * "bigPicture" (an http:// or https:// URL, or a drawable name) and "notificationId"; all may be left out.
 */
public class PushFCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = PushFCMMessagingService.class.getSimpleName();
    private static final String KEY_BIG_PICTURE = "bigPicture";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Logger.d(TAG, "onMessageReceived(" + data + ")");
        Context context = getApplicationContext();

        PushBuilder builder = PushBuilder.getInstance(context);
        String title = data.get(PushBuilder.KEY_TITLE);
        // TextUtils.isEmpty covers both a missing key and "", and either shows the app name
        // instead.
        builder.mTitle = TextUtils.isEmpty(title) ? PushUtil.getAppName(context) : title;
        // The body has no fallback and stays null when the key is absent.
        builder.mMessage = data.get(PushBuilder.KEY_PUSH_BODY);
        String sound = data.get(PushBuilder.KEY_PUSH_SOUND);
        builder.mSoundFilename = TextUtils.isEmpty(sound) ? PushBuilder.DEFAULT_SOUND_FILE_NAME : sound;
        builder.mBig_picture_url = data.get(KEY_BIG_PICTURE);

        int notificationId;
        try {
            // Integer.parseInt throws NumberFormatException for a null key as well as for a
            // non-numeric one, so both cases take the fallback below.
            notificationId = Integer.parseInt(data.get(PushBuilder.KEY_NOTIFICATION_ID));
        } catch (NumberFormatException e) {
            // The clock's low 32 bits give a fresh id that may be negative. Such ids rarely
            // repeat, so a new message doesn't replace an earlier notification.
            notificationId = (int) System.currentTimeMillis();
        }

        PushBuilder.initializeNotificationChannel(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
        // Resets the builder's fields once this message has been posted, so the next message
        // doesn't inherit a value it left out.
        builder.clearInputContent();
    }
}
