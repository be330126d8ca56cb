/*
 * Builds Android notifications for push messages by filling a custom RemoteViews layout and a
 * NotificationCompat builder from public fields that callers set before each build. buildResult
 * runs applyTemplate, then setSoundFile, then the priority and big-picture steps in that order,
 * and build installs the custom layout as the collapsed view. The builder lives in a static field
 * that applyTemplate recreates, and getInstance hands out one shared instance, so per-push fields
 * persist until clearInputContent resets them. initializeNotificationChannel registers, on Android
 * O and later, the channel id the builder posts to.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushBuilder {
    private static final String TAG = PushBuilder.class.getSimpleName();

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_PUSH_BODY = "body";
    public static final String KEY_PUSH_SOUND = "sound";
    public static final String KEY_PUSH_CONTENT = "content";
    public static final String KEY_NOTIFICATION_ID = "notificationId";
    public static final String KEY_FOREGROUND = "foreground";

    /**
     * Sound name that selects the system default sound; setSoundFile compares it
     * case-insensitively and resets mSoundFilename back to it after any custom sound.
     */
    public static final String DEFAULT_SOUND_FILE_NAME = "default";
    /**
     * Channel id passed to the builder in applyTemplate and used for the channel registered on
     * Android O and later, so both refer to the same channel.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";

    public String mTitle;
    public String mMessage;
    public String mSoundFilename;
    public Context mContext;
    public String mSubText;

    public PendingIntent mPendingIntent;
    public long mWhen;

    /**
     * Starts with the app label as title, an empty message, a tap intent that opens the app's
     * launch activity, the default sound and the app icon as the fallback for both icons.
     */
    public PushBuilder(Context ctx) {
        mContext = ctx;
        mTitle = PushUtil.getAppName(mContext);
        mMessage = "";
        // Wraps a copy of the launch intent in mPendingIntent, which buildResult later uses as the
        // content intent and, for high priority, as the full-screen intent.
        setNotificationIntent(new Intent(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())));
        mSoundFilename = PushBuilder.DEFAULT_SOUND_FILE_NAME;

        mPackageIcon = mContext.getApplicationInfo().icon;
    }

    private static PushBuilder mInstance;

    /**
     * Lazily creates one shared instance; the context is used only on the first call, and later
     * calls return the existing object whatever ctx they pass.
     */
    public static PushBuilder getInstance(Context ctx) {
        if(mInstance == null) {
            mInstance = new PushBuilder(ctx);
        }

        return mInstance;
    }

    private Intent mNotificationIntent;

    /**
     * This enum contains the possible image sources
     * used in the push template.
     */
    public enum ImageSourceType {
        /**
         * Doesn't use, just set to no image
         */
        NONE,

        /**
         * Uses any local resources
         */
        USE_LOCAL,

        /**
         * downloaded image successfully
         */
        DOWNLOAD_SUCCESS,

        /**
         * Default image (package icon)
         */
        USE_DEFAULT
    }

    /**
     * Static, so every instance shares it; applyTemplate replaces it on each build, and
     * setSoundFile and buildResult keep configuring that same object, so they must run after
     * applyTemplate.
     */
    public static NotificationCompat.Builder mBuilder; // notification

    /**
     * Custom layout filled by applyTemplate; build() sets it as the notification's contentView.
     */
    public RemoteViews mContentView;

    /**
     * Colour strings may omit the leading '#'; applyTemplate adds it in place, so after one build
     * these fields hold the prefixed form.
     */
    public String mTitleColor = null;
    public String mMessageColor = null;
    /**
     * Either an http or https URL to download or a drawable resource name; isDownloadableURL
     * decides which.
     */
    public String mLargeIcon_url = null;

    public String mSmall_icon_label = null;
    public String mSmall_icon_name = null;

    public String mBig_picture_url = null;
    public String mBackgoundColor = null;

    /**
     * Only the value "high", in any letter case, raises the priority; any other value leaves
     * PRIORITY_DEFAULT.
     */
    public String mNotificationPriority = null;

    /**
     * Where the large icon came from in the last applyTemplate; buildResult uses it to decide
     * whether to decode a resource bitmap for the big-picture large icon.
     */
    private ImageSourceType mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;

    private Bitmap mImgLargeIcon = null;
    /**
     * Resource id behind the large icon when it was not downloaded: the named drawable or the
     * package icon.
     */
    private int mResourceIdLargeIcon = 0;
    private int mPackageIcon;

    /**
     * mShowWhen false hides the time area; mUseChronometer swaps the clock time for a running
     * chronometer.
     */
    public boolean mShowWhen = true;
    public boolean mUseChronometer = false;

    public void applyTemplate() {
        // A fresh builder on each call, so builder settings from the previous push do not carry
        // into this one.
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        mBuilder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);
        // android O version : do not need, set enableVibration, setVibrationPattern
        setDefaultVibrateAndLed();

        // The layout and every view id below are looked up by name at runtime through
        // Utility.getResourceId.
        mContentView = new RemoteViews(mContext.getPackageName(), Utility.getResourceId(mContext, "push_remote_view_layout", "layout"));


        // 배경 색상
        // background color
        if (mBackgoundColor != null){
            try{
                // Example: "ff0000" becomes "#ff0000" and is written back to the field before
                // parsing; an unparseable value throws and the catch skips both background
                // settings.
                if( !(mBackgoundColor.startsWith("#") == true) )
                    mBackgoundColor = "#"+mBackgoundColor;
                int topbarColorInt = Color.parseColor(mBackgoundColor);

                // The same colour is painted behind the large icon and behind the whole layout.
                mContentView.setInt(Utility.getResourceId(mContext, "notification.icon", "id"), "setBackgroundColor", topbarColorInt);
                mContentView.setInt(Utility.getResourceId(mContext, "notification.remoteview.background", "id"), "setBackgroundColor", topbarColorInt);
            }catch (Exception e) {
                // invalid color is ignored
            }
        }
        else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Without a custom colour, Lollipop and later get a light background.
                mContentView.setInt(Utility.getResourceId(mContext, "notification.background", "id"), "setBackgroundColor", mContext.getResources().getColor(android.R.color.background_light));
            }
        }

        boolean showLine = false;

        int viewIdLargeIcon = Utility.getResourceId(mContext, "notification.icon", "id");

        // set large icon
        mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
        // Resolution order: a URL is downloaded, otherwise a non-null value is treated as a
        // drawable name, and if neither yields an image the package icon is used. Example:
        // "ic_gift" with a matching drawable gives USE_LOCAL; a URL whose download fails stays
        // USE_DEFAULT.
        if(isDownloadableURL(mLargeIcon_url)) {
            mImgLargeIcon = downloadBitmapFromURL(mLargeIcon_url);
            if(mImgLargeIcon != null) {
                mContentView.setImageViewBitmap(viewIdLargeIcon, mImgLargeIcon);
                mTypeLargeIconSource = ImageSourceType.DOWNLOAD_SUCCESS;
            }
        } else if(mLargeIcon_url != null) {
            mResourceIdLargeIcon = Utility.getResourceId(mContext, mLargeIcon_url, "drawable");
            if(Utility.isValidResourceId(mResourceIdLargeIcon)) {
                mContentView.setImageViewResource(viewIdLargeIcon, mResourceIdLargeIcon);
                mTypeLargeIconSource = ImageSourceType.USE_LOCAL;
            }
        }
        if(mTypeLargeIconSource == ImageSourceType.USE_DEFAULT) {
            // Recorded so that buildResult can decode the package icon as the big-picture large
            // icon.
            mResourceIdLargeIcon = mPackageIcon;
            mContentView.setImageViewResource(viewIdLargeIcon, mPackageIcon);
        }

        // small icon
        ImageSourceType typeSmallIconSource = ImageSourceType.NONE;
        int viewIdSmallIcon = Utility.getResourceId(mContext, "notification.right_icon", "id");
        // The small icon accepts only drawable names; a URL, null or an unknown name leaves it
        // NONE, which falls back to the package icon and hides the right-hand icon view.
        if(!isDownloadableURL(mSmall_icon_name) && mSmall_icon_name != null) {
            int resourceIdSmallIcon = Utility.getResourceId(mContext, mSmall_icon_name, "drawable");
            if(Utility.isValidResourceId(resourceIdSmallIcon)) {
                mContentView.setImageViewResource(viewIdSmallIcon, resourceIdSmallIcon);
                mContentView.setViewVisibility(viewIdSmallIcon, View.VISIBLE);
                // The status bar icon uses the same drawable as the layout's right icon.
                mBuilder.setSmallIcon(resourceIdSmallIcon);
                typeSmallIconSource = ImageSourceType.USE_LOCAL;
            }
        }
        if(typeSmallIconSource == ImageSourceType.NONE) {
            mBuilder.setSmallIcon(mPackageIcon);
            mContentView.setViewVisibility(viewIdSmallIcon, View.GONE);
        }

        //KEY_TITLE
        if(mTitle != null) {
            mBuilder.setContentTitle(mTitle);
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.title", "id"), mTitle);
        }

        // 타이틀 글자색
        // title color
        if (mTitleColor != null){
            // As with the background colour, a value parseColor rejects is ignored.
            try{
                // As for the background, the '#' prefix is written back to the field.
                if( !(mTitleColor.startsWith("#") == true) )
                    mTitleColor = "#"+mTitleColor;
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.parseColor(mTitleColor));
            }catch (IllegalArgumentException e) {
                // invalid color is ignored
            }
        }
        else {
            // set title color black when build version more than 21
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.BLACK);
            }
        }

        //KEY_MESSAGE
        if(mMessage != null) {
            mBuilder.setContentText(mMessage);
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mMessage);

            // Any non-null message, including the empty default from the constructor, makes the
            // third line visible.
            showLine = true;

            // Only logs; the message is not shortened. Example: 16 Korean syllables take 3 UTF-8
            // bytes each, 48 bytes in all, which reaches the threshold.
            if(PushUtil.getByteOfUTF8Text(mMessage) >= 48 ){
                Logger.d(TAG, "mMessage length :: "+PushUtil.getByteOfUTF8Text(mMessage));
            }
        }

        // 메세지 글자색
        // message color
        if (mMessageColor != null){
            try{
                if( !(mMessageColor.startsWith("#") == true) )
                    mMessageColor = "#"+mMessageColor;
                // Colours the "notification.text" view, which the sub text branch below may refill
                // with mSubText.
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.parseColor(mMessageColor));
            }catch (IllegalArgumentException e) {
                // invalid color is ignored
            }
        }
        else {
            // 검정 글자색으로 전환 // set text color black when build version more than 21
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.BLACK);
            }
        }

        // small icon label
        if(mSmall_icon_label != null) {
            // A label also makes the third line visible; without one its view is hidden.
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.info", "id"), mSmall_icon_label);
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.VISIBLE);

            showLine = true;
        }
        else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.GONE);
        }

        // sub text
        if(mSubText != null) {
            // With sub text, the main text view shows mSubText and the message moves to the second
            // text view.
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mSubText);
            if(mMessage != null) {
                mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text2", "id"), mMessage);
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.VISIBLE);

                if (mMessageColor != null){
                    try{
                        // No '#' is added here; mMessageColor was already prefixed above, so a
                        // value like "ff0000" parses as "#ff0000".
                        mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text2", "id"), Color.parseColor(mMessageColor));
                    }catch (IllegalArgumentException e) {
                        // invalid color is ignored
                    }
                }
            }
            else {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
            }
        }
        else {
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
        }


        //when
        mWhen = System.currentTimeMillis();

        // Shows either a chronometer or a clock time for the current moment, unless mShowWhen is
        // false.
        if(mWhen != 0 && mShowWhen) {
            if(mUseChronometer) {
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.chronometer", "id"), View.VISIBLE);

                // Chronometer bases are in elapsedRealtime, so the wall-clock time is shifted by
                // the gap between the two clocks. Example: wall clock 1,000,000 and elapsed 5,000
                // with mWhen equal to the wall clock give base 5,000, the current elapsed time, so
                // it starts near zero.
                mContentView.setLong(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setBase", mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                mContentView.setBoolean(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setStarted", true);
            }
            else{
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.VISIBLE);

                mContentView.setLong(Utility.getResourceId(mContext, "notification.time", "id"), "setTime", mWhen);
            }
        }
        else {
            // Only the clock view is hidden here; the chronometer keeps the layout's own
            // visibility.
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.GONE);
        }

        // three line setting
        mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.line3", "id"), showLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the high-importance channel only on Android O and later; below O there are no
     * channels and the builder's own vibration, light and priority values apply.
     */
    public static void initializeNotificationChannel(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = PushBuilder.CHANNEL_ID;
            CharSequence name = PushUtil.getAppName(context);
            String description = "Notification channel of " + name;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableVibration(true);
            // Same pattern as setDefaultVibrateAndLed: start at once, vibrate 100 ms, pause 200
            // ms, vibrate 200 ms.
            mChannel.setVibrationPattern(new long[]{0, 100, 200, 200});
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);

            // Creating a channel whose id already exists does not reset settings the user has
            // changed for it.
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Installs the custom layout as the collapsed view even when buildResult chose the big-picture
     * style.
     */
    public Notification build() {
        Notification result = buildResult();
        result.contentView = mContentView;

        return result;
    }

    public Notification buildResult() {

        // Must come first: it creates mBuilder and sets the large icon source and resource id used
        // further down.
        applyTemplate();

        // Runs after applyTemplate because it configures the builder that call just created.
        setSoundFile();

        //when
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);                      // default set.
        // Example: "HIGH" or "High" raises the priority; null or "normal" keeps the default.
        if(mNotificationPriority != null && mNotificationPriority.equalsIgnoreCase("high") ) {
            Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // On Lollipop and later a high-priority push also uses the tap intent as its
            // full-screen intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mBuilder.setFullScreenIntent(mPendingIntent, true);
        }

        mBuilder.setContentIntent(mPendingIntent);

        // set big picture style
        Logger.v(TAG, "isDownloadableURL("+mBig_picture_url+")");
        // The big picture resolves like the large icon: URL first, then drawable name; if the
        // download fails or the name has no drawable, the plain notification is built at the end.
        if(isDownloadableURL(mBig_picture_url)) {
            Logger.v(TAG, "isDownloadableURL("+mBig_picture_url+") == true");
            Bitmap imgBigPicture = downloadBitmapFromURL(mBig_picture_url);
            if(imgBigPicture != null) {
                // if large icon is not downloaded from url, applies resource image
                if(mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
                    // A downloaded large icon bitmap is reused as it is; otherwise the resource
                    // recorded by applyTemplate, a local drawable or the package icon, is decoded.
                    mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                }

                return build(mTitle, mMessage, imgBigPicture, mImgLargeIcon, mBuilder);
            }
        }
        else if(mBig_picture_url != null) {
            Logger.v(TAG, "mBig_picture_url("+mBig_picture_url+") != null");
            int resourceIdBigPicture = Utility.getResourceId(mContext, mBig_picture_url, "drawable");
            if(Utility.isValidResourceId(resourceIdBigPicture)) {
                Bitmap imgBigPicture = BitmapFactory.decodeResource(mContext.getResources(), resourceIdBigPicture);

                // if large icon is not downloaded from url, applies resource image
                if(mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
                    mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                }

                return build(mTitle, mMessage, imgBigPicture, mImgLargeIcon, mBuilder);
            }
        }

        Logger.v(TAG, "mBuilder.build()");
        return mBuilder.build();
    }

    // download bitmap from url.
    public static Bitmap downloadBitmapFromURL(@NonNull String srcUrl) {
        // Blocks the calling thread for the connection and read, each limited to 3000 ms; any
        // IOException, including a timeout, yields null, and decodeStream also yields null for
        // data it cannot decode.
        Logger.d(TAG, "Download bitmap from URL : " + srcUrl);
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(srcUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.w(TAG, "Failed to download url image : " + e.getMessage());
            return null;
        } finally {
            if(connection != null) {
                // Runs on success and failure alike, so the connection is always disconnected once
                // opened.
                connection.disconnect();
            }
        }

        return myBitmap;
    }

    /**
     * Looks for the scheme anywhere in the string, not only at its start; null or empty gives
     * false, which is how callers pass unset fields. Example: "ic_icon" gives false and is then
     * treated as a drawable name.
     */
    public static boolean isDownloadableURL(@NonNull String srcUrl) {
        return !TextUtils.isEmpty(srcUrl) && (srcUrl.contains("http://") || srcUrl.contains("https://"));
    }

    // build notification with big picture style.
    public static Notification build(String contentTitle, String bigPictureMessage, Bitmap bigPicture, Bitmap largIcon, NotificationCompat.Builder builder) {
        // Wraps the caller's builder in the big-picture style; the message becomes the summary
        // under the picture and the large icon is the one shown when expanded.
        return new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(contentTitle)
                .bigPicture(bigPicture)
                .bigLargeIcon(largIcon)
                .setSummaryText(bigPictureMessage)
                .build();
    }

    /**
     * 푸시 사운드 설정
     */
    public void setSoundFile() {
        // Case-insensitive, so "Default" also selects the system sound.
        if(PushBuilder.DEFAULT_SOUND_FILE_NAME.equalsIgnoreCase(mSoundFilename)) {
            mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
            mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            // Any other name is looked up as a raw resource; a missing one falls back to the same
            // default sound as above.
            int fileNum = Utility.getResourceId(mContext, mSoundFilename, "raw");
            if(fileNum == Utility.INVALID_RESOURCE_ID) {
                Logger.d(TAG, "no Sound File : " + mSoundFilename
                        + ", fileNum : " + fileNum);
                mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
                mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                // A found resource is played through an android.resource URI built from the
                // package name and the numeric resource id.
                mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + fileNum ));
            }

            // 1회성을 위해 리셋
            //reset once
            mSoundFilename = PushBuilder.DEFAULT_SOUND_FILE_NAME;
        }
    }

    /**
     * Vibrate, Led 설정.
     */
    public void setDefaultVibrateAndLed() {
        // Vibrate at once for 100 ms, pause 200 ms, vibrate 200 ms; green light on for 300 ms and
        // off for 1000 ms; auto-cancel removes the notification when it is tapped.
        mBuilder.setVibrate(new long[]{0, 100, 200, 200});
        mBuilder.setLights(Color.GREEN, 300, 1000);
        mBuilder.setAutoCancel(true);
    }

    /**
     * Resets only the styling fields; title, message, sub text, sound, intent and time settings
     * keep their values, so a caller reusing the shared instance sets those again for each push.
     */
    public void clearInputContent() {
        mTitleColor = null;
        mMessageColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_name = null;
        mBig_picture_url = null;
        mBackgoundColor = null;
        mNotificationPriority = null;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    public void setNotificationIntent(Intent notificationIntent) {
        // Request code 0 with FLAG_UPDATE_CURRENT: a later call with an equivalent intent updates
        // the extras of the existing PendingIntent instead of making a new one.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationIntent = notificationIntent;
    }
}
