/*
 * Wraps construction of an Android NotificationChannel from an id, display name and importance.
 */
package app.util;

import android.app.NotificationChannel;

public abstract class ChannelFactory {
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
