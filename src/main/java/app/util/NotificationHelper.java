/*
 * Registers four Android notification channels and posts alert notifications through them,
 * following the sound and vibration settings read from ConfigStore. On Android O and later,
 * createChannels registers one channel per combination of sound and vibration. showNotification
 * picks among them by appending suffixes to the default id. The system does not show a
 * notification whose channel was never registered, so createChannels has to run before the first
 * post. Before O, channels are skipped and the same settings are applied as notification default
 * flags instead.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.fw.gps.yiwenneutral.R;

public abstract class NotificationHelper {

    /**
     * showNotification builds ids by appending "_Sound" then "_Vibration" to defaultChannelId, so
     * these four values must keep exactly that form or the chosen id will match no registered
     * channel.
     */
    public static String defaultChannelId = "Notification";
    public static String soundChannelId = "Notification_Sound";
    public static String vibrationChannelId = "Notification_Vibration";
    public static String soundVibrationChannelId = "Notification_Sound_Vibration";

    /**
     * Every channel has lights and badge turned off. Channels without sound call setSound(null,
     * null), while the two sound channels keep the system default sound. Once a channel exists,
     * the system keeps its sound and vibration settings, so edits here do not reach channels
     * already registered on a device.
     */
    public static void createChannels(Context mContext) {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the NotificationChannel

            String description = defaultChannelId;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            ChannelSupport.prepare();
            NotificationChannel mChannel = ChannelFactory.createChannel( defaultChannelId, description, importance);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            // Register the channel with the system.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            // sound channel
            ChannelSupport.prepare();
            mChannel = ChannelFactory.createChannel( soundChannelId, soundChannelId, importance);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            // vibration
            ChannelSupport.prepare();
            mChannel = ChannelFactory.createChannel(vibrationChannelId, vibrationChannelId, importance);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(true);
            mChannel.setSound(null, null);
            // Register the channel with the system.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            // sound and vibration
            ChannelSupport.prepare();
            mChannel = ChannelFactory.createChannel( soundVibrationChannelId, soundVibrationChannelId, importance);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    public static void showNotification(Context mContext, int notificationId, PendingIntent pendingIntent, String title, String text) {
        try {
            // With alarm alerts turned off, nothing is posted at all.
            if(!ConfigStore.getInstance(mContext).isAlarmAlert()) {
                return;
            }
            Notification.Builder mBuilder = new Notification.Builder(mContext);
            mBuilder.setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
            ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Example: sound and vibration both on gives "Notification_Sound_Vibration", only
                // vibration gives "Notification_Vibration", and neither gives the silent default
                // channel.
                String channelId = defaultChannelId;
                if(ConfigStore.getInstance(mContext).isAlertSound()){
                    channelId += "_Sound";
                }
                if(ConfigStore.getInstance(mContext).isAlertVibration()){
                    channelId += "_Vibration";
                }
                mBuilder.setChannelId(channelId);
            }

            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(text);
            mBuilder.setFullScreenIntent(pendingIntent, false);
            Notification notification = mBuilder.getNotification();

            // Before O there are no channels, so sound and vibration are ORed into the
            // notification's defaults instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if(ConfigStore.getInstance(mContext).isAlertVibration()) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                if(ConfigStore.getInstance(mContext).isAlertSound()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }

            NotificationManager mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNM != null) {
                mNM.notify(notificationId, notification);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
